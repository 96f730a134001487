/*
 * Shows a scrolling product list for one browse target, either a sale or a department category,
 * read from the launching intent. onCreateWithMobileAppConfig sets up the drawer, the scroll
 * listener and the header, and onResume then loads the browse config data. Once that arrives,
 * continueLoading builds the BrowseModel, subscribes to the event bus and requests the first page.
 * Each ResultsReceived event rebuilds the list from the event header, the sort header and an
 * endless product adapter. It also starts image prefetching with load-milestone metrics and sets
 * up the refine button. Sorting, refining and clearing selections all empty the list and
 * resubscribe until the next results arrive, while the endless adapter fetches later pages through
 * its own bus handlers.
 */
package com.amazon.myhabit.activity.categories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.ActivityWithModel;
import com.amazon.myhabit.activity.ObjectAsExtraForSingleProcess;
import com.amazon.myhabit.activity.SaleInfoPresenter;
import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.activity.events.ProductListWasScrolled;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.SaleGridItemPresenter;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.activity.steps.LoadATFImages;
import com.amazon.myhabit.activity.steps.LoadAllImages;
import com.amazon.myhabit.activity.steps.LoadCFImages;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.BrowsableRoot;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.gateway.Asin;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.cAsin;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.ImageLoadMetricMilestoneListener;
import com.amazon.myhabit.logging.Reftags;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.BrowseConfigModel;
import com.amazon.myhabit.models.BrowseModel;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.myhabit.pojos.ResultItemMobile;
import com.amazon.myhabit.pojos.SortOption;
import com.amazon.myhabit.refinements.ui.ChooseRefinementsActivityV2;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.myhabit.sharing.ShareIconManager;
import com.amazon.myhabit.utils.EndlessAdapter;
import com.amazon.myhabit.utils.ExpandAnimation;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.widget.ButtonWithBadge;
import com.amazon.quarterdeck.R;
import com.commonsware.cwac.merge.MergeAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.engio.mbassy.listener.Handler;

/**
 * startForSale attaches a SaleModel under the modelForSingleProcess key, while
 * createIntentForBrowsable sets modelOptional instead. For that reason initializeFromExtras and
 * setHeaderView check getModel() or hasModel() before touching the sale.
 */
public class BrowseListForCategoriesActivity extends ActivityWithModel<SaleModel>
        implements ViewWithLoadingMilestones, ShareIconManager.ActivityWithShareIcon {

    /**
     * The first four prefetched image URLs count as above the fold for the LoadATFImages milestone
     * passed to fetchImages.
     */
    private static final int IMAGES_CONSIDERED_TO_BE_ATF_COUNT = 4;
    /**
     * Passed to fetchImages as the image count tied to the LoadCFImages milestone step.
     */
    private static final int IMAGES_CONSIDERED_TO_BE_CF_COUNT = 6;
    /**
     * Lets onActivityResult recognise the result of ChooseRefinementsActivityV2, which is started
     * with this code from the refine button.
     */
    private static final int REFINEMENTS_ACTIVITY_REQ_CODE = 0;

    public static final String BROWSING_TARGET_EXTRA_NAME = "browsingTarget";
    public static final String TITLE_EXTRA_KEY = "title";
    private static final String CONSTRAINTS_EXTRA_KEY = "constraints";
    /**
     * Written by createIntentForBrowsable and read once in continueLoading when the BrowseModel is
     * first built.
     */
    private static final String DEEPLINK_REFINEMENTS_EXTRA_KEY = "deepLinkRefinements";

    /**
     * Null until browse config data has loaded. After that it is either built in continueLoading
     * or adopted from the refinements screen's result. The endless adapter and every handler read
     * it, so it must exist before any results arrive.
     */
    BrowseModel browseModel;
    /**
     * Only set when a sale model exists; setupAdapters skips it while null.
     */
    private View eventHeaderView;
    /**
     * Built once so that repeated setupAdapters calls reuse the same sort header, instead of
     * inflating it and adding its option buttons again.
     */
    private View cachedSortByHeader;
    /**
     * Starts as the title extra and may be replaced by a category display name. It is also passed
     * as the brand and list title when opening product detail, and it is returned as the share
     * name.
     */
    String headerTitle;

    /**
     * Replaced with a new instance on every full setupAdapters call and null before the first
     * results. onAlertDialogPositiveButton uses its presence to tell a pagination retry from an
     * initial-load retry.
     */
    private EndlessBrowseListAdapter browseListAdapter;
    private ListView listView;
    /**
     * Set when loading browse config data fails, so the positive dialog button retries that load
     * instead of a product query.
     */
    private boolean bcdFailed;

    private String departmentName;

    /**
     * Must be present in the extras, because onResume, onCreateOptionsMenu and several helpers
     * dereference it without a null check.
     */
    Browsable browsingTarget; // The thing we're currently show results for --
                              // could be a specific sale, or a department
                              // category
    private String constraints;

    /**
     * Upper bound on how many product images getPrefetchImages hands to the image loader.
     */
    private static final int MAX_IMAGES_TO_PRELOAD = 12;
    /**
     * This field and saleImageUrl hold share metadata that is only filled when a sale model is
     * present; otherwise both stay null.
     */
    private String saleDescription;
    private String saleImageUrl;

    /**
     * Assigned by each successful config fetch. getSortByHeader and clickEvent use it without a
     * null check, so they run only after a fetch has succeeded.
     */
    BrowseConfigModel.BrowseConfigData browseConfigData;

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.browse_activity_layout);
        // Must run before the drawer setup below, which branches on browsingTarget.
        initializeFromExtras();

        if (browsingTarget.isBrowsingDepartmentCategory()) {
            // The cast is valid only because isBrowsingDepartmentCategory was checked first.
            actionBarManager.initializeDrawer((BrowsableCategory) browsingTarget);
        } else {
            actionBarManager.initializeDrawer();
        }

        // Looked up before setHeaderView, which passes the list as the parent view for the sale
        // info header.
        listView = (ListView) findViewById(R.id.prodlistview);

        listView.setItemsCanFocus(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // noop
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The adapter is null until the first results arrive, so scrolling before then
                // publishes nothing.
                if (browseListAdapter != null) {
                    Integer productIndex = browseListAdapter
                            .getIndexOfLeftProductAtPosition(firstVisibleItem);
                    // Rows that map to no product, such as header rows, return null and are
                    // treated as product 0.
                    int leftProductIndex = productIndex == null ? 0 : productIndex;
                    // Zero-based page index found by integer division. For example, with a page
                    // size of 20, a left product index of 45 gives page 2.
                    int pageIndex = leftProductIndex / browseModel.getPageRequestedSize();
                    publish(new ProductListWasScrolled(BrowseListForCategoriesActivity.this,
                            pageIndex));
                }
            }
        });

        setHeaderView();
    }

    private void initializeFromExtras() {
        Bundle extras = getIntent().getExtras();
        // Both intent builders below put a Browsable under this key, which the rest of the
        // activity relies on.
        browsingTarget = (Browsable) extras.getSerializable(BROWSING_TARGET_EXTRA_NAME);

        constraints = extras.getString(CONSTRAINTS_EXTRA_KEY);

        headerTitle = extras.getString(TITLE_EXTRA_KEY);
        // Only a sale flow carries a model, so the share image and description stay null for
        // category browsing.
        if (getModel() != null && getModel().getSale() != null) {
            saleImageUrl = SaleGridItemPresenter.getSaleImageUrl(getModel().getSale());
            saleDescription = getModel().getSale().getDescription();
        }
    }

    private void setHeaderView() {
        // By default, set the header to be the title of whatever we're browsing. This helps fill the
        // screen when the SaleModel isn't needed to set it dynamically -- i.e., when deep linking.
        actionBarManager.setActionBarTitle(hasModel() ? null : headerTitle);

        // With a sale model, the sale info view becomes the list's first header row and the action
        // bar title is cleared.
        if (hasModel()) {
            SaleInfoPresenter presenter = new SaleInfoPresenter(getModel().getSale(), this);
            eventHeaderView = presenter.getView(listView);
            actionBarManager.setActionBarTitle(null);
        } else if (TextUtils.isEmpty(headerTitle)
                && browsingTarget != null
                && browsingTarget instanceof BrowsableCategory) {
            // We came into this screen with a request for a category title -- let's try to fetch the name
            // of the category and use that as a header instead.
            ApplicationEx.browseConfigModel.getBrowseConfigData(new BrowseConfigModel.Listener() {
                @Override
                public void success(BrowseConfigModel.BrowseConfigData bcd) {
                    @SuppressWarnings("rawtypes")
                    BrowsableCategory browsableCategory = (BrowsableCategory) browsingTarget;
                    // Looks up the display name by department key and node id. An empty result
                    // keeps the empty title from the extras.
                    DepartmentKey key = browsableCategory.getDepartmentKey();
                    String nodeId = browsableCategory.getNodeID();
                    String title = bcd.getCategoryDisplayNameForNodeId(key, nodeId);
                    if (!TextUtils.isEmpty(title)) {
                        headerTitle = title;
                        actionBarManager.setActionBarTitle(title);
                    }
                }

                @Override
                public void failure(Exception e) {
                    // If the config fails to load, the title stays cleared.
                    actionBarManager.setActionBarTitle(null);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // The config is fetched for every result, but only results carrying the refinements
        // request code are acted on.
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationEx.browseConfigModel.getBrowseConfigData(new BrowseConfigModel.Listener() {
            @Override
            public void success(BrowseConfigModel.BrowseConfigData bcd) {
                browseConfigData = bcd;

                if (requestCode == REFINEMENTS_ACTIVITY_REQ_CODE) {
                    boolean declareResultsChanged = false;
                    // When no model exists yet, the one passed back by the refinements screen is
                    // adopted, and its results are treated as changed because nothing here has
                    // shown them.
                    if (browseModel == null) {
                        browseModel = (BrowseModel) ObjectAsExtraForSingleProcess.get(data,
                                "resultBrowseModelKey");
                        declareResultsChanged = true; // assume there are new results because object is new
                    }
                    // While a query is still running, the list is emptied and the bus subscription
                    // waits for ResultsReceived. A failed query is also retried, and
                    // already-changed results rebuild the list at once through
                    // handleBrowseModelMsg, which ignores its event argument.
                    if (browseModel.isWaiting()) {
                        clearListAndAwaitBrowseModelUpdate();
                    } else if (browseModel.lastFetchFailed()) {
                        clearListAndAwaitBrowseModelUpdate();
                        browseModel.retryLastQuery();
                    } else if (browseModel.resultsHaveChanged() || declareResultsChanged) {
                        handleBrowseModelMsg(null);
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                // We shouldn't even be in this screen without having successfully obtained
                // a BrowseConfigData -- even if not owned by this activity.
                ApplicationEx.getCurrent().shouldNotHappen(
                        "BrowseConfigData failed when returning from RefinementsActivity");
            }
        });
    }

    @Override
    protected void onResume() {
        // Department categories are logged under CBrowse and sale targets under Browse, and this
        // page start is published before the base class resumes.
        String pageName = browsingTarget.isBrowsingDepartmentCategory() ? "CBrowse" : "Browse";
        MetricLoggerFactory.getInstance().publishActivityStart(pageName);
        super.onResume();
        // Runs on every resume, but continueLoading builds and queries the model only the first
        // time.
        waitForBrowseConfigData();
    }

    private void waitForBrowseConfigData() {
        // Cleared before each attempt so a dialog shown for a later query failure does not send
        // the retry back here.
        bcdFailed = false;
        // Load the browse config data in the background and retrieve it quickly from memory later
        ApplicationEx.browseConfigModel.getBrowseConfigData(new BrowseConfigModel.Listener() {
            @Override
            public void success(BrowseConfigModel.BrowseConfigData bcd) {
                BrowseListForCategoriesActivity.this.browseConfigData = bcd;
                continueLoading();
            }

            @Override
            public void failure(Exception e) {
                bcdFailed = true;
                showDialogForException(e);
            }
        });
    }

    /**
     * Continue loading after BrowseConfigData has loaded.
     */
    private void continueLoading() {
        // The guard stops later resumes from creating a second model or refetching the first page.
        if (browseModel == null) {
            Bundle extras = getIntent().getExtras();
            @SuppressWarnings("unchecked")
            Map<String, String> deepLinkRefinements =
                    (Map<String, String>) extras.getSerializable(DEEPLINK_REFINEMENTS_EXTRA_KEY);
            extras.remove(DEEPLINK_REFINEMENTS_EXTRA_KEY);
            browseModel = new BrowseModel(browsingTarget, constraints, deepLinkRefinements);

            // Subscribing before fetchNextPage registers the ResultsReceived and Error handlers
            // before the first page request can report back.
            ApplicationEx.bus.subscribe(this);

            browseModel.fetchNextPage();
        }
    }

    @Override
    protected void onPause() {
        // Cancels dispatcher tasks registered for this activity, so no service responses are
        // delivered while it is paused.
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the active sales screen, passing a user action built from this
        // activity.
        ActiveSalesActivity.start(this, UserAction.actionIn(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean displayMenu = super.onCreateOptionsMenu(menu);
        // Only sale targets get a share button, which matches getShareUriBuilder's cast to
        // BrowsableRoot.
        if (browsingTarget.isBrowsingSale()) {
            shareIconManager.prepareShareButton();
        }
        return displayMenu;
    }

    @Handler
    public void handleBrowseModelMsg(BrowseModel.Events.ResultsReceived e) {
        hideProgressBar();
        setupAdapters(false);

        // Start preloading images
        QuarterdeckImage.with(this)
                .fetchImages(getPrefetchImages(),
                        IMAGES_CONSIDERED_TO_BE_ATF_COUNT,
                        IMAGES_CONSIDERED_TO_BE_CF_COUNT,
                        new ImageLoadMetricMilestoneListener(
                                loadATFImagesStep(), loadCFImagesStep(), loadAllImagesStep(), triggeringEvent),
                        getMetricSourceForImageService(), MetricType.ProductImageError);

        // Unsubscribing here leaves the endless adapter's handlers as the only listeners for later
        // pages until clearListAndAwaitBrowseModelUpdate subscribes again.
        ApplicationEx.bus.unsubscribe(this);
        configureRefineButton();
    }

    void configureRefineButton() {
        // Sale targets with category refinements get the combined group. Otherwise refinements
        // alone are offered only when the model is idle and has at least one group, and in any
        // other case this method leaves the button untouched.
        if (browsingTarget.isBrowsingSale() && browseModel.hasCategoryRefinements()) {
            setupRefineButtonOnClick(BrowseModel.RefinementGroupType.CategoriesAndRefinements);
        } else if (!browseModel.isWaiting()
                && !browseModel.getRefinementGroups(BrowseModel.RefinementGroupType.RefinementsOnly).isEmpty()) {
            setupRefineButtonOnClick(BrowseModel.RefinementGroupType.RefinementsOnly);
        }
    }

    void setupRefineButtonOnClick(final BrowseModel.RefinementGroupType refGroupType) {
        // Display refine button
        View actionBarCustomView = getSupportActionBar().getCustomView();
        // Expects the action bar's custom view to contain the right_refine view.
        ButtonWithBadge refineButton = new ButtonWithBadge(actionBarCustomView
                .findViewById(R.id.right_refine));
        refineButton.button.setText(R.string.refine);

        refineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clear results changed when starting refinements activity
                // so that we can see the results changed when we return
                browseModel.resetResultsHaveChangedFlag();
                // The request code routes the refined model back through onActivityResult, and the
                // slide-in transition is applied right after starting.
                ChooseRefinementsActivityV2.startForResult(BrowseListForCategoriesActivity.this,
                        browseModel, refGroupType, REFINEMENTS_ACTIVITY_REQ_CODE);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.anim_nil);
            }
        });

        // The badge beneath is shown only while the model reports applied refinement values.
        refineButton.setVisibility(View.VISIBLE);

        // Display red dot alert when filters applied
        refineButton.badge.setVisibility(!browseModel.isValuesApplied() ? View.GONE : View.VISIBLE);
    }

    @Handler
    public void handleBrowseModelError(BrowseModel.Events.Error e) {
        // Reached only while this activity is subscribed to the bus, which is during the first
        // load or after a list reset.
        showDialogForException(e.getException());
    }

    /**
     * Builds a fresh merge adapter in a fixed row order: event header, sort header, then either
     * the products or an empty-results message. With showOnlyHeaders set, only the headers are
     * kept, so old products disappear while new results load.
     */
    private void setupAdapters(boolean showOnlyHeaders) {
        MergeAdapter mergeAdapter = new MergeAdapter();

        if (eventHeaderView != null) {
            mergeAdapter.addView(eventHeaderView);
        }

        View sortByHeader = getSortByHeader();
        if (sortByHeader != null) {
            mergeAdapter.addView(sortByHeader);
        }

        if (!showOnlyHeaders) {
            BrowseListAdapter browseListAdapter =
                    new BrowseListAdapter(this, browseModel.getProductList());
            this.browseListAdapter = new EndlessBrowseListAdapter(browseListAdapter, this);
            // With zero products, the endless adapter is still created but not added, and the
            // empty-results layout takes its place.
            if (browseModel.getProductList().size() > 0) {
                mergeAdapter.addAdapter(this.browseListAdapter);
            } else {
                View emptyResultsMessage = getLayoutInflater()
                        .inflate(R.layout.categories_browse_empty_results, null);
                mergeAdapter.addView(emptyResultsMessage);
            }
        }

        listView.setAdapter(mergeAdapter);
    }

    /**
     * Its View parameter matches the signature Android uses for click handlers declared in
     * layouts. Resetting the refinements starts a new query, and the list then waits for its
     * results.
     */
    public void onClearSelectionsInEmptyResultsMessage(View v) {
        browseModel.resetAllRefinements();
        clearListAndAwaitBrowseModelUpdate();
    }


    private View getSortByHeader() {
        View sortByHeaderView = null;

        // No sort header is shown at all when the config has no sort options.
        if (browseConfigData.getSortOptions().size() != 0) {
            if (cachedSortByHeader == null) {
                final View inflatedHeader =
                        getLayoutInflater().inflate(R.layout.browse_sortby_layout, null);

                final LinearLayout headerLayout = (LinearLayout) inflatedHeader;
                final LinearLayout buttonHolder = (LinearLayout) headerLayout
                        .findViewById(R.id.buttonHolder);
                final TextView sortByHeaderButton = (TextView) headerLayout
                        .findViewById(R.id.theHeaderButton);

                SortOption currentSort = browseModel.getSort();
                // With no sort chosen in the model, the label shows the first configured option.
                if (currentSort == null) {
                    currentSort = browseConfigData.getSortOptions().get(0);
                }
                final String sortByString =
                        StringUtil.getDisplayString(R.string.sortBy) + ": ";
                sortByHeaderButton.setText(sortByString + currentSort.getDisplay());

                for (final SortOption sort : browseConfigData.getSortOptions()) {
                    final TextView tv = (TextView) getLayoutInflater().inflate(
                            R.layout.browse_sortby_button, null);
                    tv.setText(sort.getDisplay());

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking an option saves the option's ref tag for the department,
                            // stores the sort, updates the label and clears the list until the
                            // re-sorted results arrive.
                            Reftags.saveReftagForCurrentEvent(browsingTarget.getDepartmentKey(), sort.getRefTagHint());
                            browseModel.setSort(sort);
                            sortByHeaderButton.setText(sortByString + sort.getDisplay());
                            clearListAndAwaitBrowseModelUpdate();
                        }
                    });

                    buttonHolder.addView(tv);
                }
                // The option count sizes the hidden button area on the first tap.
                final int count = browseConfigData.getSortOptions().size();

                sortByHeaderButton.setOnClickListener(new View.OnClickListener() {
                    boolean firstTime = true;

                    @Override
                    public void onClick(View v) {
                        MetricLoggerFactory.getInstance().publishEvent("CBrowse", "SortOptionsViewed");
                        // On the first tap only, the option area is pushed up under the header by
                        // a negative bottom margin equal to count times the header's height. For
                        // example, three options under a 48px header give -144. This waits for the
                        // tap because the header has been laid out by then.
                        if (firstTime) {
                            firstTime = false;
                            int llHeight = headerLayout.getHeight();
                            LinearLayout.LayoutParams lp =
                                    (LinearLayout.LayoutParams) buttonHolder.getLayoutParams();
                            lp.bottomMargin = -(count * llHeight);
                            buttonHolder.setLayoutParams(lp);
                        }

                        // A 300 ms expand animation on the option holder toggles it open or
                        // closed.
                        ExpandAnimation expandAnimation = new ExpandAnimation(buttonHolder, 300);

                        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The header button is disabled for the length of the animation so
                                // repeated taps cannot start overlapping ones.
                                sortByHeaderButton.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                sortByHeaderButton.setClickable(true);
                            }
                        });
                        headerLayout.startAnimation(expandAnimation);

                    }
                });

                // Cached only after all option buttons and listeners are attached.
                cachedSortByHeader = inflatedHeader;
            }

            sortByHeaderView = cachedSortByHeader;
        }

        return sortByHeaderView;
    }

    private void clearListAndAwaitBrowseModelUpdate() {
        // Resubscribing lets the next ResultsReceived reach handleBrowseModelMsg, which restores
        // the full list and unsubscribes again.
        ApplicationEx.bus.subscribe(this);
        setupAdapters(true);
        showProgressBar();
    }

    /**
     * Builds the product URL from the config's domain prefix plus the item's content path, and a
     * malformed result throws to the caller. It then picks one of four detail models, depending on
     * whether a sale is being browsed and whether the item has more colors.
     */
    void clickEvent(ResultItemMobile productListItem, String casin, String asin,
            UserAction userAction, int itemPosition) throws MalformedURLException {
        RefinementValue selectedSize = browseModel.selectedSize();

        String shortProductTitle = productListItem.getShortProductTitle();
        String asinUrlString = browseConfigData.getDomainPrefix() + productListItem.getContentPath();
        URL asinUrl = new URL(asinUrlString);
        String saleId = productListItem.getSaleID();
        ProductDetailActivity.Model model;
        if (browsingTarget.isBrowsingSale()) {
            if (productListItem.isHasMoreColors()) {
                model = ProductDetailActivity.Model.parentAsinFromSaleBrowse(asin, saleId, headerTitle, asinUrl);
            } else {
                model = ProductDetailActivity.Model.fromSaleBrowse(asin, saleId, headerTitle, shortProductTitle, asinUrl);
            }
        } else {
            if (productListItem.isHasMoreColors()) {
                model = ProductDetailActivity.Model.parentAsinFromBrowse(asin, saleId, headerTitle, asinUrl, productListItem.getDiscoveryMethod());
            } else {
                model = ProductDetailActivity.Model.fromBrowse(asin, saleId, headerTitle, shortProductTitle, asinUrl, productListItem.getDiscoveryMethod());
            }
        }
        // Most values go into the starter unconditionally; only the list price and initial child
        // asin below are conditional.
        ProductDetailActivity.Starter starter = productDetailStarter(userAction)
                .putAsin(asin)
                .putCasin(casin)
                .putPrivateSaleId(saleId)
                .putBrand(headerTitle)
                .putShortTitle(productListItem.getShortProductTitle())
                .putAsinUrl(asinUrlString)
                .putDepartment(browseModel.getBrowsingTarget().getDepartmentKey())
                .putIsFromCategoriesActivity(true)
                .putProduct(new Product(productListItem))
                .putProductTitle(productListItem.getProductTitle())
                .putProductImageURL(productListItem.getMainImage())
                .putModel(model);
        // The list price is passed only when the item has one to display.
        if (!TextUtils.isEmpty(productListItem.getDisplayListPrice())) {
            starter.putProductListPrice(productListItem.getDisplayListPrice());
        }

        // The casin is preselected as the child asin only when a size refinement is currently
        // chosen.
        if (selectedSize != null) {
            starter.putInitiallySelectedChildAsin(casin);
        }

        starter.putProductOurPrice(productListItem.getDisplayOurPrice());
        starter.start();
    }

    /**
     * clickEvent chains all of the detail screen's extras on the starter returned here.
     */
    ProductDetailActivity.Starter productDetailStarter(UserAction userAction) {
        return new ProductDetailActivity.Starter(this, userAction);
    }

    @Override
    public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
        // Both spinners are hidden before the error dialog so neither is left running behind it.
        super.onServiceFailed(serviceName, serviceContext, serviceResult);

        hideProgressBar();
        hideProgressDialog();

        showDialogForException(serviceResult);
    }

    /**
     * Takes at most the first twelve products and skips empty image URLs, so the result can be
     * shorter. For example, five products with one missing image give four URLs.
     */
    private List<String> getPrefetchImages() {
        int imagesToPreload = MAX_IMAGES_TO_PRELOAD;
        List<ResultItemMobile> products = browseModel.getProductList();

        if (products.size() < MAX_IMAGES_TO_PRELOAD) {
            imagesToPreload = products.size();
        }

        List<String> images = new ArrayList<String>();
        for (int i = 0; i < imagesToPreload; i++) {
            ResultItemMobile prodListItem = products.get(i);

            String imageUrl = prodListItem.getMainImage();
            if (!TextUtils.isEmpty(imageUrl)) {
                images.add(imageUrl);
            }
        }

        return images;
    }

    @Override
    public Uri.Builder getShareUriBuilder() {
        // Gather the metadata we need:
        String saleId = ((BrowsableRoot<?>) browsingTarget).getRoot()
                .getSaleKey();
        // create the deep linking fragment
        String fragment = "page=b&dept=" + browsingTarget.getDepartmentKey() + "&sale=" + saleId;
        // add that fragment to the built uri to get a deep linking uri
        final Uri.Builder shareUriBuilderForEvent = new Uri.Builder().scheme("http").encodedAuthority(
                getString(R.string.hostname));
        shareUriBuilderForEvent.encodedFragment(fragment);

        return shareUriBuilderForEvent;
    }

    @Override
    public String getRefTag() {
        // Event sharing referral tag
        return StringUtil.getDisplayString(R.string.event_sharing_ref_tag);
    }

    @Override
    public String getShareMetricSource() {
        return "Browse";
    }

    /**
     * Null when no sale model was supplied.
     */
    @Override
    public String getShareImage() {
        return saleImageUrl;
    }

    /**
     * Null when no sale model was supplied.
     */
    @Override
    public String getShareDescription() {
        return saleDescription;
    }

    @Override
    /**
     * This method is used by share functionality which is used by non-category
     * browsing targets.
     */
    public String getShareName() {
        return headerTitle;
    }

    @Override
    public void onAlertDialogPositiveButton(int alertId) {
        // Retries are tried in priority order. A config failure reloads the config, an existing
        // endless adapter asks for the next page again, and otherwise the model's last query is
        // rerun.
        hideProgressDialog();

        if (bcdFailed) {
            waitForBrowseConfigData();
        } else if (browseListAdapter != null) {
            // This was the retry button that appears after pagination fails
            browseListAdapter.cacheInBackground();
        } else {
            // This was the retry button that appears on the initial screen showing a page load spinner
            browseModel.retryLastQuery();
        }
    }

    @Override
    public void onAlertDialogNegativeButton(int alertId) {
        // Only alert id 1 is handled. It stops bus delivery, stops appending pages and hides the
        // spinner.
        if (alertId == 1) {
            ApplicationEx.bus.unsubscribe(this);
            if (browseListAdapter != null) {
                browseListAdapter.stopAppending();
            }
            hideProgressBar();
        }
    }

    private void hideProgressBar() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.browse_progressbar);
        // INVISIBLE rather than GONE keeps the bar's layout space.
        pb.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.browse_progressbar);
        pb.setVisibility(View.VISIBLE);
    }

    public Browsable getBrowsingTarget() {
        return this.browsingTarget;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    /**
     * Department category browsing is reported to the image service as Search.
     */
    String getMetricSourceForImageService() {
        return browsingTarget.isBrowsingDepartmentCategory() ? "Search" : "Browse";
    }

    private LoadATFImages loadATFImagesStep() {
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
        // Each of these three sets holds a single newly created step, matching the step types
        // handed to the image milestone listener in handleBrowseModelMsg.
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
     * Wraps the product adapter with a loading cell and subscribes itself to the bus on creation.
     * cacheInBackground only starts a page request, and the results come back through handleMsg,
     * which swaps in the model's product list and calls onDataReady.
     */
    private class EndlessBrowseListAdapter extends EndlessAdapter {

        private BrowseListAdapter adapter;

        public EndlessBrowseListAdapter(BrowseListAdapter wrapped, Context context) {
            super(context, wrapped, R.layout.browse_scrolling_loading_cell);
            adapter = wrapped;
            // Turns off the base adapter's background running for cacheInBackground.
            setRunInBackground(false);
            ApplicationEx.bus.subscribe(this);
        }

        @Override
        protected boolean cacheInBackground() {
            boolean hasMore;
            if (browseModel.hasMoreResults()) {
                hasMore = true;
                browseModel.fetchNextPage();
            } else {
                hasMore = false;
                stopAppending();
            }
            return hasMore;
        }

        @Override
        protected int remainingItemsBeforePrefetch() {
            // Integer division happens before the 0.4 factor. For example, a page size of 20 gives
            // 20 / 2 = 10, then 4.0, so loading starts four items before the end; a size of 25
            // gives 12, then 4.8, truncated to 4.
            return (int) (browseModel.getPageRequestedSize() / 2 * 0.4);
        }

        @Handler
        private void handleErrorMsg(BrowseModel.Events.Error e) {
            showDialogForException(e.getException());
        }

        @Handler
        private void handleMsg(BrowseModel.Events.ResultsReceived e) {
            // Replaces the adapter's data with the model's current product list, and stops the
            // loading cell when no results remain.
            adapter.replaceData(browseModel.getProductList());
            if (!browseModel.hasMoreResults()) {
                stopAppending();
            }
            onDataReady();
        }

        public Integer getIndexOfLeftProductAtPosition(int itemPosition) {
            // May return null for positions holding no product; the scroll listener maps that to
            // product 0.
            return adapter.getIndexOfLeftProductAtPosition(itemPosition);
        }

        @Override
        protected void appendCachedData() {
            // NOOP --- not used
        }
    }

    enum Side {
        Left, Right, Middle
    }

    /**
     * The title comes from the browsable's display name. The deep link map may be null, as
     * startForBrowsable passes, and modelOptional lets the activity start without a SaleModel.
     */
    public static Intent createIntentForBrowsable(Context context, Browsable browsable,
                                                  HashMap<String, String> deepLinkRefinements) {
        Intent intent = new Intent(context, BrowseListForCategoriesActivity.class);
        intent.putExtra(BROWSING_TARGET_EXTRA_NAME, browsable);
        intent.putExtra(TITLE_EXTRA_KEY, browsable.getDisplayName());
        intent.putExtra(DEEPLINK_REFINEMENTS_EXTRA_KEY, deepLinkRefinements);
        intent.putExtra("modelOptional", true);
        return intent;
    }

    public static void startForBrowsable(Context context, Browsable browsable) {
        context.startActivity(createIntentForBrowsable(context, browsable, null));
    }

    /**
     * Copies the sale's asin and casin maps into new maps stored on ApplicationEx, which stay
     * empty when the sale has none. The target is a BrowsableRoot around a Sale built from the
     * model's department key and the sale id.
     */
    public static void startForSale(Context context, SaleModel saleModel, UserAction event) {
        SalePOJO sale = saleModel.getSale();

        Map<String, Asin> asinsMap = new HashMap<String, Asin>();
        Map<String, cAsin> casinsMap = new HashMap<String, cAsin>();
        if (sale.getAsins() != null) {
            asinsMap.putAll(sale.getAsins());
        }

        ApplicationEx.setAsinsMap(asinsMap);

        if (sale.getCasins() != null) {
            casinsMap.putAll(sale.getCasins());
        }

        ApplicationEx.setCasinsMap(casinsMap);

        Sale root = new Sale(saleModel.getDepartmentKey(), sale.getId());

        Intent i = new Intent(context, BrowseListForCategoriesActivity.class);
        i.putExtra(BROWSING_TARGET_EXTRA_NAME, new BrowsableRoot<Sale>(root));
        i.putExtra(TITLE_EXTRA_KEY, sale.getTitle());
        ObjectAsExtraForSingleProcess.put(i, "modelForSingleProcess", saleModel);
        // Notification actions pass a boolean flag in place of the event; any other action is
        // handed to the new activity as an in-process extra.
        if (event.isNotificationAction()) {
            // Pass a placeholder if this came from a notification, because we have no event
            i.putExtra("placeholderForUserClickedOnNotification", true);
        } else {
            ObjectAsExtraForSingleProcess.put(i, "externalEvent", event); // Pass pushed event to new activity
        }
        context.startActivity(i);
    }
}
