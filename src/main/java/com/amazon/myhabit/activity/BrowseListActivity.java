/*
 * Displays the products of one private sale as a scrolling list whose rows each hold a small grid
 * of two cells, or three on tablets. Product rows are read from the app's content provider, where
 * a product-list service call stores them. `setUpSale` reads the intent extras and starts that
 * call, and `populateItemListFromDB` builds the adapters from the stored rows.
 * `onGetProductListFinished` re-queries the provider once the service succeeds, fills the size
 * spinner and prefetches images. A size chosen in the spinner swaps the list for the products that
 * have that size. A cell click opens the product detail screen for that item's flat index in
 * `productListItemList`.
 */
package com.amazon.myhabit.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.activity.steps.LoadATFImages;
import com.amazon.myhabit.activity.steps.LoadAllImages;
import com.amazon.myhabit.activity.steps.LoadCFImages;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.entities.ProductListItem;
import com.amazon.myhabit.entities.gateway.Asin;
import com.amazon.myhabit.entities.gateway.cAsin;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.ImageLoadMetricMilestoneListener;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.services.GetProductListAndSaleInfo;
import com.amazon.myhabit.services.GetProductListService;
import com.amazon.myhabit.services.ServiceLocator;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.myhabit.sharing.ShareIconManager;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.validation.ArgumentsValidator;
import com.amazon.myhabit.widget.ButtonWithBadge;
import com.amazon.myhabit.widget.CustomHeightGridView;
import com.amazon.quarterdeck.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowseListActivity extends ActivityImplementingServiceListener implements AbsListView.OnScrollListener, ViewWithLoadingMilestones, ShareIconManager.ActivityWithShareIcon {
    /**
     * Log tag, used only in the message that `reload` logs on failure.
     */
    private static String TAG = "BrowseListActivity";
    public static final String DATA_URL_EXTRA = "dataurl";
    public static final String SALE_ID_EXTRA = "saleid";
    public static final String DEPARTMENT_EXTRA = "department";
    public static final String TITLE_EXTRA = "title";
    private static final String IS_SALE_RECOMMENDED_EXTRA = "isRecommended";
    public static final String SALE_IMAGE_URL = "saleImageUrl";
    public static final String SALE_DESC = "saleDesc";
    public static final String SALE_END = "saleEnd";

    /**
     * Passed to the image prefetch with `IMAGES_CONSIDERED_TO_BE_ATF_COUNT` and the prefetch list,
     * so the load-milestone listener can mark its steps as images finish.
     */
    private static final int IMAGES_CONSIDERED_TO_BE_CF_COUNT = 6;
    private static final int IMAGES_CONSIDERED_TO_BE_ATF_COUNT = 4;
    /**
     * Upper bound on how many leading product images `getPrefetchImages` hands to the image loader
     * after each successful fetch.
     */
    private static final int MAX_IMAGES_TO_PRELOAD = 12;

    /**
     * Outer list adapter, created in `populateItemListFromDB`; `onResume` and the spinner listener
     * use it, so it must exist before either runs.
     */
    BrowseListAdapter browseListAdapter;
    private String dataUrl;
    String title;
    /**
     * True while a size filter other than spinner position 0 is active. `ProductsGridAdapter` then
     * takes per-size sold-out state instead of the main sold-out flag, and choosing position 0
     * resets the list only when this is set.
     */
    public boolean firstTime;
    private Spinner mSizeSpinner;
    /**
     * Spinner text of the active size filter, with single quotes doubled so it can be spliced into
     * a quoted SQL literal; empty or null means no filter.
     */
    protected String sizeSelected;
    private ButtonWithBadge filterButton;
    DepartmentKey department;
    private boolean isSaleRecommended;
    /**
     * Flat list of the products shown. `BrowseListAdapter` holds the same list object, and the
     * click handlers index into it by flat position, so both must always see the same list.
     */
    private List<ProductListItem> productListItemList;

    View footerView;
    private String saleImageUrl;
    private String saleEnd;
    private String saleDesc;
    private String privateSaleId;
    private int lastScrolledItem;

    /**
     * Per-row tag for the outer list: the embedded grid and the adapter that feeds it the row's
     * two or three products.
     */
    static class BrowseListViewHolder {
        public CustomHeightGridView gridview;
        public ProductsGridAdapter productsGridAdapter;
    }

    /**
     * Per-cell tag caching the child views of one product cell, so a recycled cell is rebound
     * without repeated `findViewById` lookups.
     */
    static class GridViewHolder {
        public TextView product_title;
        public TextView product_list_price;
        public TextView product_sale_price;
        public TextView moreColors;
        public ImageView mProductImage;
        public RelativeLayout product_layout;
        public ProgressBar progressBar;
        public TextView isSoldOut;
        public TextView isOnHold;
        public ViewPager browseImagePager;
    }

    /**
     * Fluent builder that puts this screen's extras into the start intent; each `put` method
     * returns the starter so calls can be chained.
     */
    public static class Starter extends SpecificActivityStarter<Starter> {
        public Starter(Context packageContext, UserAction userAction) {
            super(packageContext, BrowseListActivity.class, userAction);
        }

        public Starter putSaleId(String saleId) {
            return putExtra(BrowseListActivity.SALE_ID_EXTRA, saleId);
        }

        public Starter putDataUrl(String dataUrl) {
            return putExtra(BrowseListActivity.DATA_URL_EXTRA, dataUrl);
        }

        public Starter putTitle(String title) {
            return putExtra(BrowseListActivity.TITLE_EXTRA, title);
        }

        public Starter putDepartment(DepartmentKey department) {
            return putExtra(BrowseListActivity.DEPARTMENT_EXTRA, department);
        }

        public Starter putIsRecommended(boolean isRecommended) {
            return putExtra(BrowseListActivity.IS_SALE_RECOMMENDED_EXTRA, isRecommended);
        }
    }

    /**
     * Builds the screen and starts the product fetch. `setUpSale` must run before
     * `populateItemListFromDB` because it sets `privateSaleId`, which the provider query binds.
     */
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        // Inflate views
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.browse_activity_layout);

        this.actionBarManager.initializeDrawer();

        ListView prodRows = (ListView) findViewById(R.id.prodlistview);
        // The footer is added before `populateItemListFromDB` sets the list adapter. Older Android
        // releases reject `addFooterView` after `setAdapter`.
        if (getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView)) {
            footerView = getLayoutInflater().inflate(R.layout.browse_listview_footer, null);
            prodRows.addFooterView(footerView);
        }

        // Initialize view objects
        this.mSizeSpinner = (Spinner) findViewById(R.id.sizespinner);

        // Setup Sale Data and query for product list data
        setUpSale();

        // Fill list row adapter with product list data from DB
        populateItemListFromDB();

        this.actionBarManager.setActionBarTitle(title);
        // Created after the adapter exists; the button starts hidden and is shown only once a size
        // array arrives in `onGetProductListFinished`.
        filterButton = makeButtonFilter();

        mSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 means "no size". It reloads the full sale list only if a filter was
            // active (`firstTime` true); otherwise it just clears `sizeSelected`.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int itemPosition, long id) {
                if (itemPosition == 0) {
                    if (!firstTime) {
                        sizeSelected = "";
                    } else {
                        // Same full-sale query as `populateItemListFromDB`: this sale's rows
                        // without the blacklisted flag, ordered so unsold items come first.
                        String whereClause = "privatesaleid = ? AND  teenagerblacklisted" + " != " + "'1'";
                        Cursor mCursor = getContentResolver().query(DataProvider.Products.CONTENT_URI, null, whereClause, new String[]{privateSaleId}, "teenageritemsoldout");
                        filterButton.badge.setVisibility(View.GONE);
                        sizeSelected = "";
                        firstTime = false;
                        productListItemList = populateData(mCursor);
                        browseListAdapter.setAdapterItems(productListItemList);

                        browseListAdapter.notifyDataSetChanged();
                        mCursor.close();
                    }
                } else {
                    // Any other position applies that size as a filter and shows the badge on the
                    // refine button to mark the filter as active.
                    firstTime = true;
                    filterButton.badge.setVisibility(View.VISIBLE);
                    sizeSelected = parentView.getItemAtPosition(itemPosition).toString();

                    // Doubling single quotes keeps a size such as 6'' intact inside the quoted
                    // `sizetext` literal below. The sale id is quoted separately by
                    // `sqlEscapeString`.
                    if (sizeSelected.contains("'")) {
                        sizeSelected = sizeSelected.replace("'", "''");
                    }
                    String saleId = DatabaseUtils.sqlEscapeString(privateSaleId);
                    // Selects this sale's products whose `indices` appear in the filters table
                    // with the chosen size text, then orders them by `issoldout` so sold-out items
                    // fall to the bottom.
                    String customQuery = "SELECT * FROM products WHERE indices IN (SELECT indices FROM filters WHERE sizetext = " + "'" + sizeSelected + "'" + " AND privatesaleid = " + saleId + " ) AND  teenagerblacklisted != '1' AND privatesaleid = " + saleId + " order by issoldout asc";
                    Cursor mCursor = getContentResolver().query(DataProvider.CUSTOMQUERY, null, customQuery, null, null);
                    productListItemList = populateData(mCursor);
                    browseListAdapter.setAdapterItems(productListItemList);
                    browseListAdapter.notifyDataSetChanged();
                    mCursor.close();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // TODO Can we verify saleId is not null here?

        MetricLoggerFactory.getInstance().addMetric("I", getMetricSource(), "Start", "");

        // TODO Throw exception if extras don't exist?
    }

    /**
     * Wraps the refine view in a badge button. A click counts a metric and opens the size
     * spinner's dropdown, so filtering always goes through the spinner listener.
     */
    private ButtonWithBadge makeButtonFilter() {

        ButtonWithBadge b = new ButtonWithBadge(findViewById(R.id.right_refine));

        b.button.setText(StringUtil.getDisplayString(R.string.refine));

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MetricLoggerFactory.getInstance().addCounter("Event-Refine", 1);
                mSizeSpinner.performClick();
            }
        });
        b.setVisibility(View.GONE);
        // Shows the badge at creation if a size filter is already set; `makeButtonFilter` is
        // called after `populateItemListFromDB` in `onCreateWithMobileAppConfig`.
        b.badge.setVisibility(TextUtils.isEmpty(sizeSelected) ? View.GONE : View.VISIBLE);

        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the superclass result so the menu is still shown or hidden as it decides, after
        // the share button is prepared.
        boolean displayMenu = super.onCreateOptionsMenu(menu);
        shareIconManager.prepareShareButton();
        return displayMenu;
    }

    /**
     * Fill list row adapter with product list data from DB
     */
    protected void populateItemListFromDB() {
        // Reads the stored rows for `privateSaleId`, then replaces `browseListAdapter` with a new
        // one and attaches it, so it also serves `onNewIntent` when the sale changes.
        String whereClause = "privatesaleid = ? AND teenagerblacklisted" + "!= " + "'1'";

        Cursor mCursor = getContentResolver().query(DataProvider.Products.CONTENT_URI, null, whereClause, new String[]{privateSaleId}, "teenageritemsoldout");
        productListItemList = populateData(mCursor);
        // `populateData` copies every row into objects first, so the cursor can be closed before
        // the adapter is built.
        mCursor.close();

        browseListAdapter = new BrowseListAdapter();
        browseListAdapter.setAdapterItems(productListItemList);

        ListView prodRows = (ListView) findViewById(R.id.prodlistview);
        prodRows.setAdapter(browseListAdapter);
    }

    public Uri.Builder getShareUriBuilder() {

        String fragment = "page=b&dept=" + department.toString() + "&sale=" + privateSaleId;

        Uri.Builder shareUriBuilderForEvent = new Uri.Builder();
        shareUriBuilderForEvent.scheme("http").encodedAuthority(getString(R.string.hostname));
        shareUriBuilderForEvent.encodedFragment(fragment);

        return shareUriBuilderForEvent;
    }

    public String getRefTag() {
        return StringUtil.getDisplayString(R.string.event_sharing_ref_tag);
    }

    public String getShareMetricSource() {
        return "Browse";
    }

    public String getShareImage() {
        return saleImageUrl;
    }

    public String getShareDescription() {
        return saleDesc;
    }

    public String getShareName() {
        return title;
    }

    /**
     * Extracts query parameters used to load the browse view and
     * then queries for browse data
     */
    protected void setUpSale() {
        // Get data from the intent bundle
        Bundle extras = getIntent().getExtras();

        // This is a string to a URL for data
        dataUrl = extras.getString(DATA_URL_EXTRA);

        // Image, end and description extras are read without checks and may be null. Only the sale
        // id and data URL are validated below.
        saleImageUrl = extras.getString(SALE_IMAGE_URL);
        saleEnd = extras.getString(SALE_END);
        saleDesc = extras.getString(SALE_DESC);

        privateSaleId = extras.getString(SALE_ID_EXTRA);
        // Both values are needed for every query and fetch in this activity.
        ArgumentsValidator.areNotNull("privateSaleId", privateSaleId, "dataUrl", dataUrl);

        this.department = (DepartmentKey) extras.getSerializable(DEPARTMENT_EXTRA);

        this.isSaleRecommended = extras.getBoolean(IS_SALE_RECOMMENDED_EXTRA);

        // Get title information
        initializeTitle(extras);

        // Getting the product list with whatever dataURL.
        if (FeatureChecker.isRealTimeEnabled()) {
            getProductList(realTimeSaleUrl());
        } else {
            getProductList(dataUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUpSale();
        populateItemListFromDB();
    }

    /**
     * Initialize action bar title and page title
     */
    private void initializeTitle(Bundle extras) {
        // Get the title for our page
        this.title = extras.getString(TITLE_EXTRA);
        String pageTitle;
        if (this.title != null) {
            pageTitle = this.title;
        } else {
            pageTitle = StringUtil.getDisplayString(R.string.loading);
        }
    }

    /**
     * Copies each cursor row into a new `ProductListItem`, in cursor order. A closed cursor yields
     * an empty list; callers close the cursor afterwards.
     */
    public List<ProductListItem> populateData(Cursor cursor) {
        // Method Populates product list items.
        List<ProductListItem> plis = new ArrayList<ProductListItem>();

        if (!cursor.isClosed()) {
            // `moveToFirst` on an empty cursor leaves it after the last row, so the loop does not
            // run and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProductListItem productListItem = new ProductListItem();
                plis.add(productListItem.populateCursor(cursor));
                cursor.moveToNext();
            }
        }
        return plis;
    }

    /**
     * Refreshes the visible rows each time the screen returns. If the last service call failed,
     * `reload` starts the fetch again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        browseListAdapter.notifyDataSetChanged();
        if (mCallFailed) {
            reload();
        }
    }

    /*
     * Called from the super class when activity moves to idle
     */
    @Override
    protected void onPause() {
        // Stop Service calls associated with this Activity
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(BrowseListActivity.this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Logs the same start metric as `onCreateWithMobileAppConfig` when the activity comes back
        // after being stopped.
        MetricLoggerFactory.getInstance().addMetric("I", getMetricSource(), "Start", "");
    }

    /**
     * Delete the products related to @privateSaleId from the DB
     * depending on the privateSaleId and then calls the service to download
     * and insert the products related to that sale.
     */
    public void getProductList(String dataURL) {
        final String whereClause = "privatesaleid = ? " +
                "AND  teenagerblacklisted !='1'";
        getContentResolver().delete(DataProvider.Products.CONTENT_URI, whereClause, new String[]{this.privateSaleId});

        // if the get all sale does not contain asin information do the full getProductAndSaleInfoService call to pull down the required sale info
        if (FeatureChecker.isGetAllPrivateSalesNoAsinInfoEnabled() || ApplicationEx.getAsinsMap().isEmpty()) {
            createGetProductListAndSaleInfo(dataURL, getDepartmentKey()).run();
        } else {
            // Results come back through `onServiceSuccess` or `onServiceFailed`.
            executeAndListen(new GetProductListService(dataURL));
        }

    }

    /**
     * Package-visible factory for the combined service, passed this activity along with the
     * department, sale id and URL.
     */
    GetProductListAndSaleInfo createGetProductListAndSaleInfo(String dataURL, DepartmentKey departmentKey) {
        return new GetProductListAndSaleInfo(departmentKey, privateSaleId, dataURL, this);
    }

    /**
     * Decides whether the struck-through list price is shown. It needs list price amount [0] and
     * display string [2]. Example: list {"149.99", _, "$149.99"} with our price {"99.99", ...}
     * gives 99.99 < 149.99, so true; an equal or higher our price gives false; a missing our price
     * gives true.
     */
    static boolean shouldShowListPrice(String[] listPrice, String[] ourPrice) {
        boolean hasListPrice =
                listPrice != null && listPrice.length > 2 && listPrice[0] != null && listPrice[2] != null;

        boolean hasOurPrice =
                ourPrice != null && ourPrice.length > 0 && ourPrice[0] != null;

        // Non-numeric price amounts make `Float.parseFloat` throw `NumberFormatException`; nothing
        // here catches it.
        return hasListPrice && (!hasOurPrice || Float.parseFloat(ourPrice[0]) < Float.parseFloat(listPrice[0]));
    }

    /**
     * Treats the integer before the first colon of the dimensions string as a count. For "3:..."
     * it returns true because 3 > 1; a non-integer prefix throws `NumberFormatException`.
     */
    private boolean productHasMoreColors(ProductListItem productListItem) throws NumberFormatException {
        String dimensions = productListItem.getDimensions();

        String[] pairs = dimensions.split(":");
        int num = Integer.parseInt(pairs[0]);
        return num > 1;
    }

    /**
     * Removes every space, so "149.99 US$" is shown as "149.99US$".
     */
    private String formatPrice(String price) {
        return price.replaceAll(" ", "");
    }

    /**
     * Builds the data url for real time pull based on the saleId and urlRoot
     */
    private String realTimeSaleUrl() {
        return MobileConfigItem.productDataDomain + "sale/" + privateSaleId;
    }

    /*
       * originalPrice should be pair[x][2]
       * 0 is listPrice without dollar sign.
       * 1 is currency.
       * 2 is full string: $149.99 or 149.99 US$
       */
    public void setListPrice(TextView listpriceTextView, String listprice) {
        // When the legal-info flag is on, a small superscript asterisk is appended to point at the
        // footer disclaimer. The strike-through is OR'ed into the existing paint flags so other
        // flags survive.
        String s = formatPrice(listprice);
        if (getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView)) {
            listpriceTextView.setText(Html.fromHtml(s + "<sup><small><small>*</small></small></sup>"));
        } else {
            listpriceTextView.setText(Html.fromHtml(s));
        }
        listpriceTextView.setPaintFlags(listpriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Opens the product detail screen for one product. The ASIN must be in the global ASIN map,
     * whose URL the detail screen needs; without it the problem is reported and nothing starts.
     */
    void clickEvent(ProductListItem productListItem, String casin, String asin, UserAction userAction, int selectedPosition) throws MalformedURLException {
        Asin asinData = ApplicationEx.getAsinsMap().get(asin);


        if (asinData == null) {
            ApplicationEx.getCurrent().shouldNotHappen("asin map doesn't have the asin " + asin);
        } else {
            // `new URL` throws `MalformedURLException` if the stored ASIN URL is malformed. Both
            // click handlers catch it and report it.
            ProductDetailActivity.Starter starter = productDetailStarter(userAction)
                    .putAsin(asin)
                    .putCasin(casin)
                    .putPrivateSaleId(privateSaleId)
                    .putBrand(title)
                    .putShortTitle(productListItem.getShortTitle())
                    .putAsinUrl(asinData.getUrl())
                    .putDepartment(department)
                    .putIsSoldOut(productListItem.getIsMainSoldOut())
                    .putModel(
                            ProductDetailActivity.Model.parentAsinFromSaleBrowse(
                                    asin, privateSaleId, title, new URL(asinData.getUrl())
                            )
                    )
                    .putProductTitle(productListItem.getShortTitle())
                    .putProductImageURL(productListItem.getImageUrl());
            // Prices are arrays of amount, currency and full display string, so only index 2 is
            // passed on, and only when the array has all three entries.
            if (productListItem.getListPrice() != null && productListItem.getListPrice().length >= 3) {
                starter.putProductListPrice(productListItem.getListPrice()[2]);
            }
            if (productListItem.getOurPrice() != null && productListItem.getOurPrice().length >= 3) {
                starter.putProductOurPrice(productListItem.getOurPrice()[2]);
            }
            // With a size filter active, the detail screen opens on that size's child ASIN; if the
            // product has none for that size, this is reported and the detail opens without a
            // preselected child.
            if (!TextUtils.isEmpty(sizeSelected)) {
                String selectedChildAsin = productListItem.getChildAsinForSize(sizeSelected);
                if (selectedChildAsin != null) {
                    starter.putInitiallySelectedChildAsin(selectedChildAsin);
                } else {
                    ApplicationEx.getCurrent().shouldNotHappen("Unable to find child asin for size " + sizeSelected);
                }
            }
            starter.start();
        }
    }

    /**
     * Package-visible factory for the detail starter.
     */
    ProductDetailActivity.Starter productDetailStarter(UserAction userAction) {
        return new ProductDetailActivity.Starter(this, userAction);
    }

    /**
     * Any service failure stops the spinner, marks the call as failed so `onResume` retries it,
     * and shows an error dialog.
     */
    @Override
    public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
        super.onServiceFailed(serviceName, serviceContext, serviceResult);

        // Stop the loading animation
        hideProgressBar();
        mCallFailed = true;
        hideProgressDialog();

        // The price disclaimer is revealed after a product-list result, whether it succeeded or
        // failed, when the legal-info flag is on.
        if (serviceName.equals(ServiceLocator.GetProductListService)) {
            onGetProductListFailed(serviceResult);
            if (getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView)) {
                findViewById(R.id.browseListPriceClaimer).setVisibility(View.VISIBLE);
            }
        }

        showDialogForException(serviceResult);
    }

    @Override
    public void onServiceSuccess(String serviceName, Object serviceContext, Object serviceResult) {
        // Only product-list results are handled; the returned item carries the parsed content
        // values and the sale's size array.
        if (serviceName.equals(ServiceLocator.GetProductListService)) {
            ProductListItem productItem;
            productItem = (ProductListItem) serviceResult;
            List<ContentValues> cList = productItem.getmContentList();
            List<ContentValues> filtersList = productItem.getmFiltersContentList();
            String[] sizeArr = productItem.getSizeArray();

            onGetProductListFinished(cList, filtersList, sizeArr);
            if (getResources().getBoolean(R.bool.displayLegalInfoListPriceOnBrowseView)) {
                findViewById(R.id.browseListPriceClaimer).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Activity populates Private Re-load Data back from Background AsyncTask
     */
    private void onGetProductListFinished(List<ContentValues> cList, List<ContentValues> filtersList, String[] sizeArr) {

        // Clearing `mCallFailed` keeps `onResume` from refetching a list that has just loaded.
        hideProgressBar();
        mCallFailed = false;

        Cursor mCursor = null;
        // Re-applies the active size filter to the new rows, with the same subquery as the spinner
        // listener; `sizeSelected` already has its quotes doubled.
        if (sizeSelected != null && !sizeSelected.equals("")) {
            String saleId = DatabaseUtils.sqlEscapeString(privateSaleId);
            String customQuery = "SELECT * FROM products WHERE indices IN (SELECT indices FROM filters WHERE sizetext = " + "'" + sizeSelected + "'" + " AND privatesaleid = " + saleId + " ) AND  teenagerblacklisted != '1' AND privatesaleid = " + saleId + " order by issoldout asc";
            mCursor = getContentResolver().query(DataProvider.CUSTOMQUERY, null, customQuery, null, null);
        } else {
            String whereClause = "privatesaleid = ? AND teenagerblacklisted" + "!= '1'";
            mCursor = getContentResolver().query(DataProvider.Products.CONTENT_URI, null, whereClause, new String[]{privateSaleId}, "teenageritemsoldout");
        }

        // Populate spinner after async call
        if (sizeArr != null) {
            ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sizeArr);

            mSizeSpinner.setAdapter(spinneradapter);
            filterButton.setVisibility(View.VISIBLE);
        }

        // The cursor is read before it is closed, and the list is set before the images are
        // picked, because `getPrefetchImages` reads `productListItemList`.
        productListItemList = populateData(mCursor);
        browseListAdapter.setAdapterItems(productListItemList);
        browseListAdapter.notifyDataSetChanged();
        if (mCursor != null) {
            mCursor.close();
        }

        hideProgressDialog();

        // Prefetches the first product images. The listener gets fresh loading-step objects and
        // the triggering event so image milestones can be logged against this screen.
        QuarterdeckImage.with(this).fetchImages(getPrefetchImages(), IMAGES_CONSIDERED_TO_BE_CF_COUNT, IMAGES_CONSIDERED_TO_BE_ATF_COUNT,
                new ImageLoadMetricMilestoneListener(loadATFImagesStep(), loadCFImagesStep(), loadAllImagesStep(), triggeringEvent), "Browse", MetricType.ProductImageError);
    }

    /**
     * Flags the failure for the retry in `onResume` and shows the exception dialog.
     */
    public void onGetProductListFailed(Exception exception) {
        mCallFailed = true;
        hideProgressDialog();
        showDialogForException(exception);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstItemToMakeSmall = 0;
        int lastItemToMakeSmall = 0;

        /*** Determine if this is a new scroll or not ***/
        if (lastScrolledItem == firstVisibleItem) {
            lastScrolledItem = firstVisibleItem;
            return;
        } else if (lastScrolledItem < firstVisibleItem) { // scrolling down

        /*** Determine which items are getting displayed and which are not ***/
            if ((firstVisibleItem > 24) && (totalItemCount > 24)) {
                firstItemToMakeSmall = firstVisibleItem - 24;
                lastItemToMakeSmall = firstVisibleItem - 12;
            }
        } else if (lastScrolledItem > firstVisibleItem) { // scrolling up

            /*** Determine which items are getting displayed and which are not ***/
            if (firstVisibleItem < totalItemCount - 24 && (totalItemCount > 24)) {
                firstItemToMakeSmall = firstVisibleItem + 12;
                lastItemToMakeSmall = firstVisibleItem + 24;
            }
        }

        /*** Re-store the items that scrolled out of range ***/
        if (!(firstItemToMakeSmall == 0) && !(lastItemToMakeSmall == 0)) {
            for (int i = firstItemToMakeSmall; i <= lastItemToMakeSmall; i++) {
                ProductListItem productListItemObject = productListItemList.get(i);
                productListItemList.set(i, productListItemObject);
            }
        }

        lastScrolledItem = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Collects the image urls of the first products to prefetch
     */
    private List<String> getPrefetchImages() {
        // Caps the count at the list size. With 5 products it preloads 5 URLs, with 20 it preloads
        // 12; empty URLs are skipped, so fewer may be returned.
        int imagesToPreload = MAX_IMAGES_TO_PRELOAD;
        List<ProductListItem> events = productListItemList;
        if (events.size() < MAX_IMAGES_TO_PRELOAD) {
            imagesToPreload = events.size();
        }

        List<String> images = new ArrayList<String>();
        for (int i = 0; i < imagesToPreload; i++) {
            if (i < events.size()) {
                ProductListItem prodListItem = events.get(i);
                String imageUrl = prodListItem.getImageUrl();
                if (imageUrl.length() > 0) {
                    images.add(imageUrl);
                }
            }
        }
        return images;
    }

    /**
     * Feeds one outer row's grid. `position` is the flat index of the row's first product, so cell
     * n of the row maps to `productListItemList` index `position + n`.
     */
    class ProductsGridAdapter extends BaseAdapter {
        List<ProductListItem> productListItems;
        int position;

        public ProductsGridAdapter(int position) {
            this.position = position;
        }

        public void setProductListItems(List<ProductListItem> productListItems) {
            this.productListItems = productListItems;
        }

        @Override
        public int getCount() {
            // `setProductListItems` must be called before the adapter is attached, as
            // `BrowseListAdapter.getView` does.
            return productListItems.size();
        }

        @Override
        public Object getItem(int itemPosition) {
            return productListItems.get(itemPosition);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Only a new cell is inflated and configured. Clicks and focus are turned off so the
            // grid's item-click listener gets the tap.
            if (view == null) {
                LayoutInflater inflaterObject = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflaterObject.inflate(R.layout.browse_row_product, null);
                view.setClickable(false);
                view.setFocusable(false);

                GridViewHolder viewHolder = new GridViewHolder();
                viewHolder.product_title = (TextView) view.findViewById(R.id.product_title);
                viewHolder.product_list_price = (TextView) view.findViewById(R.id.product_list_price);
                viewHolder.product_sale_price = (TextView) view.findViewById(R.id.product_sale_price);
                viewHolder.moreColors = (TextView) view.findViewById(R.id.more_colors);
                viewHolder.isSoldOut = (TextView) view.findViewById(R.id.sold_out_text);
                viewHolder.isOnHold = (TextView) view.findViewById(R.id.onhold_text);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.product_progressbar);
                viewHolder.product_layout = (RelativeLayout) view.findViewById(R.id.product_layout);
                viewHolder.mProductImage = (ImageView) view.findViewById(R.id.product_image);
                viewHolder.browseImagePager = (ViewPager) view.findViewById(R.id.browseImagePager);
                viewHolder.browseImagePager.setClickable(false);
                viewHolder.browseImagePager.setFocusable(false);

                // Keeps one page on each side of the current one alive, limiting image loads per
                // cell.
                viewHolder.browseImagePager.setOffscreenPageLimit(1);

                // The alternate-image pager and the single image are exclusive; the feature flag
                // picks which one the cell shows.
                if (FeatureChecker.isBrowseAltViews()) {
                    viewHolder.mProductImage.setVisibility(View.GONE);
                    viewHolder.browseImagePager.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mProductImage.setVisibility(View.VISIBLE);
                    viewHolder.browseImagePager.setVisibility(View.GONE);
                }

                view.setTag(viewHolder);
            }
            GridViewHolder holder = (GridViewHolder) view.getTag();

            ProductListItem productListItem = productListItems.get(position);
            holder.product_title.setText(productListItem.getShortTitle());
            String[] listPrice = productListItem.getListPrice();
            String[] ourPrice = productListItem.getOurPrice();
            String casinID = productListItem.getCasin();

            // Index 2 of each price array is the full display string.
            if (shouldShowListPrice(listPrice, ourPrice)) {
                setListPrice(holder.product_list_price, listPrice[2]);
                holder.product_list_price.setVisibility(TextView.VISIBLE);
            } else {
                holder.product_list_price.setVisibility(TextView.GONE);
            }
            // The sale price text is set only when a display string exists; otherwise a recycled
            // cell keeps its previous text.
            if (ourPrice != null && ourPrice.length > 2 && ourPrice[2] != null) {
                holder.product_sale_price.setText(formatPrice(ourPrice[2]));
            }
            String isSoldOutText = "";
            // With no size filter, any main sold-out value other than null or "0" marks the
            // product sold out.
            if (!firstTime) {

                if (productListItem.getIsMainSoldOut() != null && !productListItem.getIsMainSoldOut().equals("0")) {
                    isSoldOutText = "true";
                } else {
                    isSoldOutText = "false";
                }

            } else {

                // With a size filter, the sold-out flag is taken from the array parallel to the
                // size array at the matching size's index. With no size array, the global CASIN
                // map's sold-out value 1 decides.
                int i = 0;
                String[] sizeList = productListItem.getSizeArray();
                String[] isSoldOutTextList = productListItem.getIsSoldOutArray();

                if (sizeList != null) {
                    for (String size : sizeList) {
                        if (size.equals(sizeSelected)) {
                            isSoldOutText = isSoldOutTextList[i];
                            break;
                        }
                        i++;
                    }
                } else {
                    cAsin casinData = ApplicationEx.getCasinsMap().get(casinID);
                    isSoldOutText = String.valueOf(casinData != null && casinData.getSoldOut() == 1);
                }
            }

            // Sold-out values are compared as text, so only "true" in any case shows the label.
            if (isSoldOutText.equalsIgnoreCase("true")) {
                holder.isSoldOut.setVisibility(TextView.VISIBLE);
            } else {
                holder.isSoldOut.setVisibility(TextView.GONE);
            }

            // The on-hold label shows for any value other than null or "0".
            if (productListItem.getIsTeenagerOnHold() == null || productListItem.getIsTeenagerOnHold().equals("0")) {
                holder.isOnHold.setVisibility(TextView.GONE);
            } else {
                holder.isOnHold.setVisibility(TextView.VISIBLE);
            }

            // With empty dimensions the more-colors label's visibility is left as it was on the
            // recycled cell.
            if (!TextUtils.isEmpty(productListItem.getDimensions())) {
                if (productHasMoreColors(productListItem)) {
                    holder.moreColors.setVisibility(TextView.VISIBLE);
                } else {
                    holder.moreColors.setVisibility(TextView.GONE);
                }
            }
            // The pager lists the main image first, then the alternates, and gets the flat index
            // so a tap on any page opens this product.
            if (FeatureChecker.isBrowseAltViews()) {
                ArrayList<String> altImageUrls = new ArrayList<String>();
                altImageUrls.add(productListItem.getImageUrl());
                altImageUrls.addAll(Arrays.asList(productListItem.getAltImageUrl()));
                ImagePagerAdapter adapter = new ImagePagerAdapter(BrowseListActivity.this, altImageUrls, this.position + position);
                holder.browseImagePager.setAdapter(adapter);
            } else {
                QuarterdeckImage.with(BrowseListActivity.this).load(productListItem.getImageUrl()).into(holder.mProductImage);
            }
            return view;
        }
    }

    /**
     * Pages of image views for one product cell. `selectedPosition` is that product's flat index
     * in `productListItemList`, used when any page is tapped.
     */
    private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
        Activity activity;
        List<String> urls;
        int selectedPosition;

        public ImagePagerAdapter(Activity act, List<String> urls, int position) {
            this.activity = act;
            this.urls = urls;
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return this.urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Each page is a full-size image view added straight to the pager and returned as its
            // own key, which `isViewFromObject` compares by identity.
            ImageView view = new ImageView(this.activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            QuarterdeckImage.with(BrowseListActivity.this).load(this.urls.get(position)).into(view);
            ((ViewPager) collection).addView(view);
            view.setOnClickListener(this);

            return view;
        }

        /**
         * Looks the product up by flat index at tap time, so it reads whatever list is current.
         * Any exception, including a bad URL or out-of-range index, is reported instead of
         * crashing.
         */
        @Override
        public void onClick(View v) {
            try {
                UserAction userAction = UserAction.actionIn(BrowseListActivity.this);
                ProductListItem productListItem = productListItemList.get(selectedPosition);
                clickEvent(productListItem, productListItem.getCasin(), productListItem.getAsin(), userAction, selectedPosition);
            } catch (Exception e) {
                ApplicationEx.getCurrent().shouldNotHappen("BrowseListActivity.onItemClick: %s", e);
            }
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Outer list adapter that groups the flat product list into rows of two, or three on tablets,
     * each shown by a grid with its own `ProductsGridAdapter`.
     */
    class BrowseListAdapter extends BaseAdapter {
        private List<ProductListItem> adapterItems;

        /**
         * For outlet departments, sold-out products are removed from the list passed in, in place.
         * That list is `productListItemList` itself, so the click handlers' flat indices still
         * match.
         */
        public void setAdapterItems(List<ProductListItem> adapterItems) {
            if (department.isOutlet()) {
                removeSoldOutItems(adapterItems);
            }

            this.adapterItems = adapterItems;

            // The legal footer hides when there are no products to annotate.
            if (footerView != null && this.adapterItems != null) {
                footerView.setVisibility(this.adapterItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Removes products whose CASIN entry has sold-out value 1; products missing from the map
         * are kept.
         */
        private void removeSoldOutItems(List<ProductListItem> adapterItems) {
            Iterator<ProductListItem> it = adapterItems.iterator();
            while (it.hasNext()) {
                ProductListItem item = it.next();
                String casinStr = item.getCasin();

                Map<String, cAsin> casinMap = ApplicationEx.getCasinsMap();
                cAsin c = casinMap.get(casinStr);

                if (c != null && c.getSoldOut() == 1) {
                    it.remove();
                }
            }
        }

        /**
         * Number of rows. On phones it is products divided by two, rounded up: 5 products give 2 +
         * 1 = 3 rows.
         */
        @Override
        public int getCount() {
            return isTablet() ? ((adapterItems.size() % 3 == 1) ? (adapterItems.size() / 3 + 1) : ((adapterItems.size() % 3 == 2) ? (adapterItems.size() / 3 + 2) : (adapterItems.size() / 3))) : ((adapterItems.size() % 2 == 1) ? (adapterItems.size() / 2 + 1) : (adapterItems.size() / 2));
        }

        /**
         * Returns the products for one row as a new list. On phones row 2 of 5 products holds only
         * index 4, and a row past the end yields an empty list.
         */
        @Override
        public List<ProductListItem> getItem(int position) {
            List<ProductListItem> items = new ArrayList<ProductListItem>();
            if (isTablet()) {
                if (position * 3 < adapterItems.size()) {
                    items.add(adapterItems.get(position * 3));
                    if ((position * 3 + 1) < adapterItems.size()) {
                        items.add(adapterItems.get(position * 3 + 1));
                        if ((position * 3 + 2) < adapterItems.size()) {
                            items.add(adapterItems.get(position * 3 + 2));
                        }
                    }
                }
            } else {
                if (position * 2 < adapterItems.size()) {
                    items.add(adapterItems.get(position * 2));
                    if ((position * 2 + 1) < adapterItems.size()) {
                        items.add(adapterItems.get(position * 2 + 1));
                    }
                }
            }
            return items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebinds a row to the products starting at flat index `position × 2`, or `position × 3`
         * on tablets.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final Integer startPosition;
            if (isTablet()) {
                startPosition = position * 3;
            } else {
                startPosition = position * 2;
            }
            if (view == null) {
                LayoutInflater inflaterObject = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflaterObject.inflate(R.layout.browse_list_row_layout, null);
                BrowseListViewHolder viewHolder = new BrowseListViewHolder();
                viewHolder.gridview = (CustomHeightGridView) view.findViewById(R.id.gridviewinlist);
                viewHolder.productsGridAdapter = new ProductsGridAdapter(startPosition);
                view.setTag(viewHolder);
            }
            BrowseListViewHolder holder = (BrowseListViewHolder) view.getTag();

            // A fresh grid adapter is built on every bind because a recycled row may now stand for
            // a different start index.
            holder.productsGridAdapter = new ProductsGridAdapter(startPosition);

            List<ProductListItem> items = getItem(position);
            holder.productsGridAdapter.setProductListItems(items);
            holder.gridview.setAdapter(holder.productsGridAdapter);
            final Integer integer = startPosition;
            // Maps the tapped grid cell to a flat index. On phones, row 3 cell 1 is 6 + 1 = 7,
            // which indexes `productListItemList` and is passed to `clickEvent`.
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    try {
                        UserAction userAction = UserAction.actionIn(BrowseListActivity.this);
                        ProductListItem productListItem = productListItemList.get(integer + position);
                        clickEvent(productListItem, productListItem.getCasin(), productListItem.getAsin(), userAction, integer + position);
                    } catch (Exception e) {
                        ApplicationEx.getCurrent().shouldNotHappen("BrowseListActivity.onItemClick: %s", e);
                    }
                }
            });
            holder.gridview.setTextFilterEnabled(true);
            return view;
        }
    }

    /**
     * The retry button of the retry dialog refetches from `dataUrl`; other dialog ids are ignored.
     */
    @Override
    public void onAlertDialogPositiveButton(int alertId) {
        if (alertId == RETRY_DIALOG_ID) {
            getProductList(dataUrl);
        }
    }

    @Override
    public void onAlertDialogNegativeButton(int alertId) {
    }

    /**
     * Clears the dialog with id 1, shows the progress dialog and starts the fetch again. Any
     * exception is logged rather than thrown out of `onResume`.
     */
    public void reload() {
        try {
            removeDialog(1);
            showProgressDialog();
            getProductList(dataUrl);
        } catch (Exception e) {
            Log.e("com.amazon.myhabit.activity", "Exception in " + TAG + "-reload", new Throwable(e.getLocalizedMessage()));
        }
    }

    /**
     * Hides the page-level spinner but keeps its layout space, since it uses `INVISIBLE`.
     */
    private void hideProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.browse_progressbar);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * For example, a sale id of 123 gives "123's Browse"; with no id it gives "Unknown's Browse".
     */
    public String toString() {
        return String.format("%s's Browse", getSaleId());
    }


    public String getSaleId() {
        return privateSaleId != null ? privateSaleId : "Unknown";
    }

    /*************************************************************************
     * Task Timing
     ************************************************************************/
    private LoadATFImages loadATFImagesStep() {
        // Each call creates a new step object bound to this activity; the three sets below and the
        // image listener each get their own.
        return new LoadATFImages(this);
    }

    private LoadCFImages loadCFImagesStep() {
        return new LoadCFImages(this);
    }

    private LoadAllImages loadAllImagesStep() {
        return new LoadAllImages(this);
    }

    @Override
    public Set<ActivityLoadingStep> atfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadATFImagesStep()));
    }

    @Override
    public Set<ActivityLoadingStep> cfSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadCFImagesStep()));
    }

    @Override
    public Set<ActivityLoadingStep> pageLoadSteps() {
        return new HashSet<ActivityLoadingStep>(Arrays.asList(loadAllImagesStep()));
    }

    /**
     * Used when `getProductList` builds the combined product-and-sale service.
     */
    public DepartmentKey getDepartmentKey() {
        return department;
    }

    public boolean getWhetherSaleRecommended() {
        return isSaleRecommended;
    }

    public String getMetricSource() {
        return "Browse";
    }

    /**
     * Shows the same exception dialog as a failed product-list call.
     */
    public void failedToGetSale(final Exception failure) {
        showDialogForException(failure);
    }

}
