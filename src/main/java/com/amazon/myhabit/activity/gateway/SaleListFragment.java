/*
 * Shows one department's page. It reads its Department from the fragment arguments and asks the
 * subclass for sale groups, mapped from group name to sales. The groups are shown in a ListView
 * through a list adapter on phones or a grid adapter on tablets, with the department banner as a
 * leading row. onCreateView wires the views, creates the banner presenter, fills the empty-state
 * text, starts the banner load, shows the sales and prefetches up to 12 images using the host
 * activity's latency listener. When the banner becomes ready the adapter is rebuilt so the banner
 * row appears. On phones a sticky header above the list follows the group under the first visible
 * row through scroll callbacks.
 */
package com.amazon.myhabit.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SaleTimeStamp;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SaleListFragment extends Fragment implements AbsListView.OnScrollListener, DepartmentBannerPresenter.OnBannerReadyListener,
                                                            SaleGridItemPresenter.OnSaleItemClickListener, SaleGridItemPresenter.SaleListItemViewVisitor {

    /**
     * getPrefetchImageUrls stops collecting at this many URLs.
     */
    protected static final int MAX_IMAGE_PREFETCH = 12;
    /**
     * See {@link com.amazon.myhabit.activity.gateway.SaleListActivity#getLatencyListener(com.amazon.myhabit.models.DepartmentKey)}
     * The image may be displayed anywhere from the top most left, to the top most right.  ATF includes the first row.
     */
    private static final int IMAGES_CONSIDERED_TO_BE_ATF_COUNT = 3;
    /**
     * One more than the ATF count, so 4; passed to fetchImages as the CF threshold.
     */
    private static final int IMAGES_CONSIDERED_TO_BE_CF_COUNT = IMAGES_CONSIDERED_TO_BE_ATF_COUNT + 1;

    protected boolean scrolling;
    protected RelativeLayout view;

    protected ProgressBar pageLoadingView;
    protected ListView saleListView;
    protected View emptyView;

    /**
     * Replaced in showSales with the subclass's map. The adapter, the prefetch loop and
     * updateFixedHeader all iterate this same instance, so their group orders agree while it is
     * left unchanged.
     */
    protected Map<String, List<SalePOJO>> saleGroupMap = new HashMap<String, List<SalePOJO>>();
    /**
     * -1 means no position has been handled yet, so the first onScroll always refreshes the sticky
     * header.
     */
    private int lastVisiblePosition = -1;

    protected View fixedSectionHeader;
    protected DepartmentBannerPresenter bannerPresenter;

    public static final String DEPARTMENT_KEY_EXTRA_KEY = "departmentKey";
    protected boolean isTablet;

    private int gridViewColumns;

    /**
     * Order matters here: bannerPresenter must exist before showSales, because the adapters read
     * its view, and the prefetch runs after showSales because it reads saleGroupMap.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.gateway_dept_fragment, container, false);

        saleListView = (ListView) view.findViewById(R.id.sales_list);
        isTablet = ((BaseActivity) getActivity()).isTablet();

        fixedSectionHeader = view.findViewById(R.id.list_sticky_header);
        // Tablets never show the sticky header; the scroll listener that drives it is only set on
        // phones.
        if(isTablet) {
            fixedSectionHeader.setVisibility(View.GONE);
        }
        emptyView = view.findViewById(R.id.empty_view);

        gridViewColumns = getResources().getInteger(R.integer.gateway_gridview_columns);

        pageLoadingView = (ProgressBar) view.findViewById(R.id.loading);

        bannerPresenter = new DepartmentBannerPresenter(getSelectedDepartment().getKey(), "Gateway", getActivity(), this);

        prepareEmptyView();
        loadBannerView();

        showSales();

        // The first 3 URLs count as ATF and the first 4 as CF; the listener is null unless this
        // page is the activity's initially selected department.
        QuarterdeckImage.with(this).
                fetchImages(getPrefetchImageUrls(), IMAGES_CONSIDERED_TO_BE_ATF_COUNT, IMAGES_CONSIDERED_TO_BE_CF_COUNT, ((SaleListActivity) getActivity()).getLatencyListener(getSelectedDepartment().getDepartmentKey()), "Gateway",
                            MetricType.SaleImageError, getImageSource());

        return view;
    }

    QuarterdeckImage.ImageSource getImageSource() {
        return isTablet ? QuarterdeckImage.ImageSource.GATEWAY_HERO_SMALL : QuarterdeckImage.ImageSource.GATEWAY_MOBILE_SALE;
    }

    /**
     * Walks the groups in map order and takes one URL per sale; with groups of 5, 5 and 5 sales it
     * returns all 10 from the first two groups and 2 from the third.
     */
    List<String> getPrefetchImageUrls() {
        List<String> imageUrls = new ArrayList<String>();
        for (List<SalePOJO> sales : saleGroupMap.values()) {
            for (SalePOJO sale: sales) {
                String url = getSaleImageUrl(sale);
                imageUrls.add(url);
                if (imageUrls.size() == MAX_IMAGE_PREFETCH) {
                    return imageUrls;
                }
            }
        }
        return imageUrls;
    }

    /**
     * The tablet URL comes from the grid presenter and the phone URL from the list presenter,
     * matching the ImageSource chosen in getImageSource.
     */
    String getSaleImageUrl(final SalePOJO sale) {
        return isTablet ? getTabletImageUrl(sale) : getPhoneImageUrl(sale);
    }

    String getPhoneImageUrl(final SalePOJO sale) {
        return SaleListItemPresenter.getSaleImageUrl(sale);
    }

    String getTabletImageUrl(final SalePOJO sale) {
        return SaleGridItemPresenter.getSaleImageUrl(sale);
    }

    @Override
    public void onPause() {
        // Dispatcher tasks and image requests tied to this fragment are cancelled before the
        // superclass pause runs.
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(this);
        QuarterdeckImage.with(this).cancelRequests();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows without building a new adapter.
        saleListView.invalidateViews();
    }

    /**
     * Builds a new adapter each time, from showSales and from onBannerReady. The empty view shows
     * only when the adapter has no rows. On phones the position is reset so the next scroll event
     * recomputes the sticky header.
     */
    protected void updateListViewAndLoadImages() {
        ListAdapter adapter;
        if(isTablet) {
            final Activity activity = (Activity) getActivity();
            adapter = new CategoryGridAdapter(activity, new SaleGridRowFactory(), saleGroupMap, bannerPresenter.getView(), gridViewColumns,
                                              shouldUpsellPrime()? CategoryGridAdapter.UpsellPrime.UPSELL : CategoryGridAdapter.UpsellPrime.DEFAULT);
        } else {
            adapter = new CategoryListAdapter(this, saleGroupMap, bannerPresenter.getView());
        }

        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        saleListView.setAdapter(adapter);
        if (!isTablet) {
            lastVisiblePosition = -1;
            saleListView.setOnScrollListener(this);
        }
    }

    /**
     * Reuses the given view when there is one, otherwise inflates a new header.
     */
    protected View createSectionHeader(View view, final SalePOJO sale, final boolean isFirstGroup) {
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_section_header, null, false);
        }

        prepareSectionHeaderView(view, sale, isFirstGroup);

        return view;
    }

    /**
     * Does nothing when the view or the sale is null. Active sales show the end time, and upcoming
     * sales show the start time plus the early access label and a badge. The badge is visible only
     * on the first group, and only when shouldUpsellPrime is true.
     */
    protected final void prepareSectionHeaderView(View view, final SalePOJO sale, final boolean isFirstGroup) {
        if (view != null && sale != null) {
            final String prefix;
            final SaleTimeStamp date;

            if (sale.isActive()) {
                prefix = StringUtil.getDisplayString(R.string.ending);
                date = sale.getEnd();
            } else {
                // Upcoming cases - either early access or starting sales
                prefix = StringUtil.getDisplayString(R.string.starting);
                date = sale.getStart();
                TextView primeLabel = (TextView) view.findViewById(R.id.early_access_label);
                primeLabel.setText(R.string.prime_early_access_now);
                View primeBadge = view.findViewById(R.id.prime_badge);
                primeBadge.setVisibility((isFirstGroup && shouldUpsellPrime()) ? View.VISIBLE : View.GONE);
            }

            final SpannableStringBuilder spannable = new SpannableStringBuilder(prefix + " " + date.getDisplayString());
            // The colour span runs from the prefix length to the end, covering the space and the
            // date; with a 6-character prefix it spans characters 6 to the end.
            spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.title_text_secondary)), prefix.length(), spannable.length(), 0);

            final TextView tv = (TextView) view.findViewById(R.id.category_header_text);
            tv.setText(spannable);
        }
    }

    /**
     * True only when the model has sales of that kind, the user is not flagged as that kind of
     * customer, and this is the upcoming fragment.
     */
    boolean shouldUpsellPrime() {
        return ApplicationEx.salesListModel.hasPrimeSales() && !MobileConfigItem.isPrimeCustomer &&
               this instanceof UpcomingSalesFragment;
    }

    /**
     * The sticky header counts as hidden while the banner view is the top row.
     */
    boolean isFixedSectionHeaderHidden(final View topView) {
        return topView == bannerPresenter.getView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Visibility is updated on every scroll event, but the header's contents are recomputed
        // only when the first visible position changes.
        if (view.getChildAt(firstVisibleItem) != null && isFixedSectionHeaderHidden(view.getChildAt(firstVisibleItem))) {
            fixedSectionHeader.setVisibility(View.INVISIBLE);
        } else {
            fixedSectionHeader.setVisibility(View.VISIBLE);
        }

        if (lastVisiblePosition != firstVisibleItem) {
            lastVisiblePosition = firstVisibleItem;
            updateFixedHeader(firstVisibleItem);
        }
    }

    /**
     * Counts rows: 1 for the banner if present, then for each non-empty group its sales followed
     * by one header. With a banner and groups of 3 and 4, count reaches 4 after the first group.
     * Position 2 matches it, while position 6 passes it (count 5), then matches the second group
     * at 9. Past every group the header is left unchanged.
     */
    void updateFixedHeader(final int firstVisibleItem) {
        // The position of the first visible item determines the position of the header
        // as well as the sale under it
        int count = bannerPresenter.getView() != null ? 1 : 0;
        for (Map.Entry<String, List<SalePOJO>> entry : saleGroupMap.entrySet()) {
            // An empty group has no header row, as in CategoryListAdapter.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            // List whole salegroup
            count += entry.getValue().size();

            // If the visible item hasn't reached this group, skip! (Header takes one position as well)
            if (firstVisibleItem > count) {
                count++;  // Section header
                continue;
            }
            final SalePOJO firstSaleInVisibleGroup = entry.getValue().get(0);
            // Compared by equals with the sale after the banner and first header, so only the
            // first group can show the badge.
            final boolean isFirstGroup = getFirstSale().equals(firstSaleInVisibleGroup);
            prepareSectionHeaderView(fixedSectionHeader, firstSaleInVisibleGroup, isFirstGroup);
            fixedSectionHeader.bringToFront();
            return;
        }
    }

    // For determining whether to show Prime badge
    SalePOJO getFirstSale() {
        // The banner row, when present, and the first section header come before the first sale,
        // so the index is 2 with a banner and 1 without; the item there is cast to SalePOJO.
        final int bannerOffset = (bannerPresenter.getView() != null ? 1 : 0) + 1;  // header
        return (SalePOJO) saleListView.getAdapter().getItem(bannerOffset);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) { /* intentionally blank */ }

    /**
     * This fragment does not observe the model itself; it only asks for a reload.
     */
    public void getAllSales() {
        ApplicationEx.salesListModel.reloadAllSales();
    }

    /**
     * Requires arguments holding a Department under FRAGMENT_DEPARTMENT before onCreateView, which
     * dereferences the result.
     */
    protected Department getSelectedDepartment() {
        Department d = (Department)getArguments().getSerializable(SaleListActivity.FRAGMENT_DEPARTMENT);
        return d;
    }

    @Override
    public String toString() {
        DepartmentKey departmentKey = getSelectedDepartment().getKey();
        return String.format("%s's %s", (departmentKey != null ? departmentKey.toString() : "onCreate() not called yet (prototype phone)"), getSaleListName() );
    }

    protected abstract String getSaleListName();

    protected abstract Map<String, List<SalePOJO>> getSalesForDepartment(Department d);

    /**
     * Swaps in the subclass's groups for this department, then rebuilds the adapter.
     */
    protected void showSales() {
        final Department d = getSelectedDepartment();
        saleGroupMap = getSalesForDepartment(d);
        updateListViewAndLoadImages();
    }

    View getFixedSectionHeader() {
        return fixedSectionHeader;
    }

    /**
     * Only the active screen requests a banner, so onBannerReady is reached only through a load
     * started here or elsewhere by the presenter.
     */
    protected void loadBannerView() {
        if (getActivity() instanceof ActiveSalesActivity) {
            bannerPresenter.loadBanner();
        }
    }

    /**
     * Phone rows get a new presenter per call that reuses convertView, then the subclass hook sees
     * the finished row.
     */
    protected View getViewForSaleCell(int position, View convertView, SalePOJO gatewaySale, SaleListItemPresenter.SectionDivider sectionPosition) {
        final SaleListItemPresenter presenter = new SaleListItemPresenter(convertView, gatewaySale, sectionPosition, this);
        final View view = presenter.getView();
        visitSaleListItem(view, gatewaySale);
        return view;
    }

    /**
     * The active page's empty text ends in a link that opens UpcomingSalesActivity; other pages
     * show plain text.
     */
    private void prepareEmptyView() {
        final TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        final TextView emptyDetails = (TextView) emptyView.findViewById(R.id.empty_details);
        if (this instanceof ActiveSalesFragment) {
            emptyMessage.setText(StringUtil.getDisplayString(R.string.gateway_no_sales_message));
            final Activity activity = getActivity();
            TextViewStyleUtil.setLinkInTextViewStart(activity, emptyDetails,
                    R.string.gateway_no_sales_details_pt1, R.string.gateway_no_sales_details_pt2, new ClickableSpanWithoutUnderline() {
                @Override
                public void onClick(View widget) {
                    final Intent intent = new Intent(activity, UpcomingSalesActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else {
            emptyMessage.setText(StringUtil.getDisplayString(R.string.upcoming_no_sales_message));
            emptyDetails.setText(StringUtil.getDisplayString(R.string.upcoming_no_sales_details));
        }
    }

    @Override
    public void visitSaleListItem(View view, SalePOJO sale) {
        // Optional hook for subclasses
    }

    public void setSaleListView(ListView v) {
        saleListView = v;
    }

    @Override
    public void onBannerReady() {
        // The banner can become ready after the fragment is detached; rebuilding then would need
        // the activity, which is gone.
        if (isAdded()) {
            updateListViewAndLoadImages();
        }
    }

    /**
     * Builds tablet grid rows, passing this fragment as both the click listener and the row
     * visitor.
     */
    public class SaleGridRowFactory implements CategoryGridAdapter.GridRowFactory {

        @Override
        public View getRowForSaleList(int position, View bufferView, ViewGroup viewGroupParent, List<SalePOJO> saleList, int columns) {
            return new SaleGridItemPresenter(getActivity(), position, bufferView, viewGroupParent, columns, saleList, SaleListFragment.this, SaleListFragment.this).present();
        }
    }
}
