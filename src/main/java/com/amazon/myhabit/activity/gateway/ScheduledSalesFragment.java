/*
 * Shows scheduled sales fetched through the shared scheduled content model as a list of grid
 * sections, one section per event tile entry. Loading starts on view creation and on every resume,
 * and the model answers through success or failure: success hides the spinner, loads the banner
 * and shows the sales, while failure shows a tappable retry message. The valid content items of
 * each event tile entry are turned into sales and wrapped in a grid adapter. All of these adapters
 * are merged into one list adapter, and only the first section receives the banner view.
 */
package com.amazon.myhabit.activity.gateway;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.deeplinking.LinkManager;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.ScheduledContentModel;
import com.amazon.myhabit.pojos.ScheduledEventTileData;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduledSalesFragment extends SaleListFragment implements ScheduledContentModel.ScheduledContentListener {
    private TextView errorMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call comes first because the lines below use view, saleListView and
        // fixedSectionHeader, which this method does not assign.
        super.onCreateView(inflater, container, savedInstanceState);
        errorMessageView = (TextView)view.findViewById(R.id.error_message);
        saleListView.setDividerHeight(0);
        // Some layouts have no fixed section header, so it is hidden only when present.
        if (fixedSectionHeader != null) {
            fixedSectionHeader.setVisibility(View.GONE);
        }
        loadScheduledSales();
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the normal lifecycle onResume also follows onCreateView, so the first display sends a
        // second reload request.
        loadScheduledSales();
    }

    @Override
    protected String getSaleListName() {
        return "Scheduled";
    }

    /**
     * Rebuilds the whole list from the model's current event tile data each time it is called.
     */
    @Override
    protected void updateListViewAndLoadImages() {
        final MergeAdapter adapter = new MergeAdapter();
        View bannerView = bannerPresenter.getView();
        for (ScheduledEventTileData eventTileData : getEventTileDataList()) {
            ScheduledSaleGridRowFactory gridRowFactory = new ScheduledSaleGridRowFactory(eventTileData);
            Map<String, List<SalePOJO>> scheduledSales = getScheduledSalesMap(eventTileData);
            int columns = eventTileData.getNumTilesPerRow();
            adapter.addAdapter(new CategoryGridAdapter(getActivity(), gridRowFactory, scheduledSales, bannerView, columns));
            // Cleared after the first pass, so the banner goes only into the first section's
            // adapter.
            bannerView = null;
        }
        // While a fetch is still running, the new adapter is not installed and the empty view
        // stays hidden. For example, a fetch in progress with zero tiles does not show "no sales"
        // early.
        if (ApplicationEx.scheduledContentModel.isFetchingScheduledContent) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            setAdapter(adapter);

            if (adapter.isEmpty()) {
                MetricLoggerFactory.getInstance().addCounter("EmptyScheduledSales", 1);
            }
        }
    }

    /**
     * Restores the scroll position only when the row count is unchanged. For example, 12 rows
     * before and 12 after, with row 5 first visible, reopens at row 5; 12 before and 9 after
     * restores nothing, since the old index may not point at the same row.
     */
    private void setAdapter(ListAdapter adapter) {
        int oldCount = saleListView.getAdapter() == null ? 0 : saleListView.getAdapter().getCount();
        int newCount = adapter.getCount();
        // Read before setAdapter, because replacing the adapter changes the list's position.
        int previousPosition = saleListView.getFirstVisiblePosition();
        saleListView.setAdapter(adapter);
        if (oldCount == newCount) {
            saleListView.setSelection(previousPosition);
        }
    }

    @Override
    QuarterdeckImage.ImageSource getImageSource() {
        return QuarterdeckImage.ImageSource.GATEWAY_SCHEDULED_SALE;
    }

    /**
     * Filled from the tile image in convertTileToSale.
     */
    @Override
    String getSaleImageUrl(SalePOJO sale) {
        return sale.getScheduledImageUrl();
    }

    /**
     * Ignores dept and joins the valid sales of every event tile entry into a single "seasonal"
     * list. When there are none, it returns an empty map.
     */
    @Override
    protected Map<String, List<SalePOJO>> getSalesForDepartment(Department dept) {
        Map<String, List<SalePOJO>> result = Util.makeHashMap();
        List<SalePOJO> list = new ArrayList<SalePOJO>();
        for (ScheduledEventTileData eventTileData : getEventTileDataList()) {
            list.addAll(getSaleListForEventTileData(eventTileData));
        }
        // The key is added only for a non-empty list, so an empty map means no sales.
        if (!list.isEmpty()) {
            result.put("seasonal", list);
        }
        return result;
    }

    /**
     * Same mapping as getSalesForDepartment, but for a single event tile entry, so each grid
     * section gets its own map.
     */
    private Map<String, List<SalePOJO>> getScheduledSalesMap(ScheduledEventTileData eventTileData) {
        List<SalePOJO> saleList = getSaleListForEventTileData(eventTileData);
        Map<String, List<SalePOJO>> saleListMap = Util.makeHashMap();
        if (!saleList.isEmpty()) {
            saleListMap.put("seasonal", saleList);
        }
        return saleListMap;
    }

    @Override
    public void success() {
        errorMessageView.setVisibility(View.GONE);
        pageLoadingView.setVisibility(View.GONE);
        loadBannerView();
        showSales();
    }

    @Override
    public void failure() {
        errorMessageView.setVisibility(View.VISIBLE);
        pageLoadingView.setVisibility(View.GONE);
        TextViewStyleUtil.setLinkInTextViewEnd(getActivity(), errorMessageView, R.string.cart_retry_part1, R.string.cart_retry_part2, new ClickableSpanWithoutUnderline() {
            @Override
            public void onClick(View widget) {
                // INVISIBLE rather than GONE keeps the message's space in the layout while the
                // reload runs.
                errorMessageView.setVisibility(View.INVISIBLE);
                loadScheduledSales();
            }
        });
    }

    /**
     * Returns an empty list for a null entry. Content items that fail isValid are skipped, so the
     * list can be shorter than the content.
     */
    private List<SalePOJO> getSaleListForEventTileData(ScheduledEventTileData eventTileData) {
        List<SalePOJO> sales = new ArrayList<SalePOJO>();
        if (eventTileData != null) {
            for (ScheduledEventTileData.Content tile : eventTileData.getContent()) {
                if (tile.isValid()) {
                    SalePOJO sale = convertTileToSale(tile);
                    sales.add(sale);
                }

            }
        }
        return sales;
    }

    /**
     * Not cached. Every caller asks the model again, so each rebuild sees the model's latest data.
     */
    private List<ScheduledEventTileData> getEventTileDataList() {
        return ApplicationEx.scheduledContentModel.getEventTileDataList(getActivity());
    }

    /**
     * Copies only id, sold-out flag, link, title and image. The sold-out flag maps to an int: true
     * gives 1, false gives 0.
     */
    private SalePOJO convertTileToSale(ScheduledEventTileData.Content tile) {
        SalePOJO sale = new SalePOJO();
        if (tile != null) {
            sale.setId(tile.getSaleId());
            sale.setSoldOut(tile.isSoldOut() ? 1 : 0);
            sale.setUrl(tile.getLink());
            sale.setSaleTitle(tile.getTitle());
            sale.setScheduledImageUrl(tile.getImage());
        }
        return sale;
    }

    private void loadScheduledSales() {
        // The spinner shows only when neither the list nor the empty view is visible, as on the
        // first load. A reload over content already on screen runs without it.
        if (saleListView.getVisibility() != View.VISIBLE && emptyView.getVisibility() != View.VISIBLE) {
            pageLoadingView.setVisibility(View.VISIBLE);
        }
        // Passes this fragment as the listener, so the result comes back through success or
        // failure.
        ApplicationEx.scheduledContentModel.resolveScheduledContentMap(this, ScheduledContentModel.ReloadData.YES);
    }

    @Override
    public void onSaleItemClick(SalePOJO sale) {
        // The URL is the tile link copied in convertTileToSale.
        LinkManager.handleLink(Uri.parse(sale.getUrl()), getActivity());
    }

    /**
     * Holds one event tile entry so that every row it creates is presented with that entry's data.
     */
    private class ScheduledSaleGridRowFactory implements CategoryGridAdapter.GridRowFactory {

        private ScheduledEventTileData eventTileData;

        public ScheduledSaleGridRowFactory(ScheduledEventTileData eventTileData) {
            this.eventTileData = eventTileData;
        }

        @Override
        public View getRowForSaleList(int position, View convertView, ViewGroup parent, List<SalePOJO> sales, int columns) {
            // A new presenter is created for each row request, and convertView is handed to it.
            return new ScheduledSaleItemPresenter(getActivity(), position, convertView, parent, sales, ScheduledSalesFragment.this, ScheduledSalesFragment.this, eventTileData).present();
        }
    }
}
