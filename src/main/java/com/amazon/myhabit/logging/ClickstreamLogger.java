/*
 * Listens on the event bus and posts a clickstream request whenever an activity becomes running, a
 * sale-list department changes, or certain product-detail image events occur. Each post builds a
 * PostClickstreamService for the activity type and runs it. The request-id promise is stored under
 * the external event that caused the post, so other code can fetch it later through
 * getRequestIdFor. A second map remembers the last product-list page seen per category-browse
 * activity, so a scroll is only logged when the page actually changes. Both maps hold weak keys,
 * so entries disappear once their event or activity is no longer referenced elsewhere.
 */
package com.amazon.myhabit.logging;

import android.app.Activity;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BrowseListActivity;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;
import com.amazon.myhabit.activity.events.ProductListWasScrolled;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.DepartmentWasChanged;
import com.amazon.myhabit.activity.gateway.SaleListActivity;
import com.amazon.myhabit.activity.productdetail.AlternateViewWasSelected;
import com.amazon.myhabit.activity.productdetail.DiscoveredInBrowseResults;
import com.amazon.myhabit.activity.productdetail.DiscoveryMethod;
import com.amazon.myhabit.activity.productdetail.EnteredTheAlternateImagesView;
import com.amazon.myhabit.activity.productdetail.ExitedTheAlternateImagesView;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.BrowsableRoot;
import com.amazon.myhabit.concurrency.promises.Promise;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.events.internal.ActivityLifecycleStateChangedEvent;
import com.amazon.myhabit.events.internal.InternalEvent;
import com.amazon.myhabit.events.internal.InternalEventDueToExternalEvent;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.print.MapPrinter;
import com.amazon.myhabit.services.PostClickstreamService;

import java.util.Map;
import java.util.WeakHashMap;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * Logs certain important events to Clickstream.
 */
public final class ClickstreamLogger {

    private static final String GATEWAY_SUBPAGE_TYPE = "";
    /**
     * Subpage type sent for sale lists that are not ActiveSalesActivity; GATEWAY_SUBPAGE_TYPE is
     * sent for active ones.
     */
    private static final String UPCOMING_SUBPAGE_TYPE = "Upcoming";
    private static final String SUBCATEGORY_SELECTED_PATTERN = "ref_category_%s";

    private static final String CHOOSE_REFINEMENTS_PAGE_TYPE = "Refinements";
    private static final String CHOOSE_CATEGORY_PAGE_TYPE = "Category";
    private static final String CHOOSE_SUBCATEGORY_PAGE_TYPE = "SubCategory";
    /**
     * Filled with the one-based page number, so a scroll to page index 2 passes 3.
     */
    private static final String PRODUCT_LIST_SCROLLED_TO_PAGE_PATTERN = "sr_%s";

    /**
     * Subtype for the first post when a category browse list becomes running.
     */
    private static final String LOAD_BROWSE_DEPARTMENT_CATEGORY_PAGE_SUBTYPE = "FullGlance";
    /**
     * Subtype for posts caused by scrolling to a different page of the same list.
     */
    private static final String SUBSEQUENT_VIEWS_BROWSE_DEPARTMENT_CATEGORY_PAGE_SUBTYPE = "Glance";

    /**
     * Takes two arguments, the one-based page and the one-based product position on that page.
     */
    private static final String PRODUCT_DISCOVERY_METHOD_PATTERN = "sr_%s_%s";

    /**
     * One request-id promise per external event; executeServiceRequest writes here and
     * getRequestIdFor reads.
     */
    private final Map<ExternalEvent, Promise<String, Void>> externalEventToRequestId = new WeakHashMap<ExternalEvent, Promise<String, Void>>();

    /**
     * Holds the last page index per category-browse activity; an entry exists only after creation
     * seeded it or after a first scroll event.
     */
    private final Map<Activity, Integer> activityToLastScrolledPosition = new WeakHashMap<Activity, Integer>();

    public ClickstreamLogger(MBassador<Object> eventsBus) {
        // Subscribing registers every @Handler method of this instance, so building the logger is
        // enough to start logging.
        eventsBus.subscribe(this);
    }

    @Handler
    public void onInternalEventDueToExternalEvent(InternalEventDueToExternalEvent<?> internalEventDueToExternalEvent) {
        InternalEvent internalEvent = internalEventDueToExternalEvent.getInternalEvent();
        ExternalEvent externalEvent = internalEventDueToExternalEvent.getExternalEvent();
        if (internalEvent instanceof ActivityLifecycleStateChangedEvent) {
            ActivityLifecycleStateChangedEvent stateChangedEvent = (ActivityLifecycleStateChangedEvent) internalEvent;
            Activity activity = stateChangedEvent.getActivity();
            // A running activity gets its full page post; a category browse list being created
            // only gets its scroll position seeded.
            if (stateChangedEvent.getNewState().isRunning()) {
                postClickstream(activity, externalEvent);
            } else if (stateChangedEvent.getNewState().isBeingCreated() && activity instanceof BrowseListForCategoriesActivity) {
                // Seeding with 0 means staying on the first page is not logged, so the first
                // scroll post is for page index 1, which is sent as page 2.
                activityToLastScrolledPosition.put(activity, 0);
            }
        } else if (internalEvent instanceof DepartmentWasChanged) {

            // Raw cast; the department payload type doesn't matter here because only its key is
            // used.
            DepartmentWasChanged<?> departmentWasSelected = (DepartmentWasChanged) internalEvent;
            Activity activity = departmentWasSelected.getActivity();
            DepartmentKey departmentKey = departmentWasSelected.getDepartment().getKey();

            if (activity instanceof SaleListActivity) {
                postClickstreamForSaleListActivity((SaleListActivity) activity, externalEvent, departmentKey);
            } else {
                ApplicationEx.getCurrent().shouldNotHappen("An unknown DepartmentWasChanged event was received: %s for activity %s",
                        departmentWasSelected,
                        departmentWasSelected.getActivity());
            }
        } else if (internalEvent instanceof EnteredTheAlternateImagesView || internalEvent instanceof ExitedTheAlternateImagesView) {
            // Assumes both image-view events carry a ProductDetailActivity; any other activity
            // would fail the cast.
            postClickstreamForProductDetailActivity((ProductDetailActivity) ((ActivityEventDefaultImplementation) internalEvent).getActivity(),
                    externalEvent);
        } else if (internalEvent instanceof AlternateViewWasSelected) {
            // Only log when the selection switches between an image and a video
            AlternateViewWasSelected alternateViewWasSelected = (AlternateViewWasSelected) internalEvent;
            // An image followed by a video posts, while one image followed by another image does
            // not.
            if (alternateViewWasSelected.getSelectedItem().isVideo() != alternateViewWasSelected.getPreviouslySelectedItem().isVideo()) {
                postClickstreamForProductDetailActivity(alternateViewWasSelected.getActivity(), externalEvent);
            }
        }
    }

    @Handler
    public void onProductListWasScrolled(ProductListWasScrolled productListWasScrolled) {
        Activity activity = productListWasScrolled.getActivity();

        if (activity instanceof BrowseListForCategoriesActivity) {
            int pageIndex = productListWasScrolled.getPageIndex();
            Integer lastScrolledPosition = activityToLastScrolledPosition.get(activity);
            // A missing entry means the activity was not seeded at creation, so nothing is posted,
            // but the store below still records the page for the next comparison.
            if (lastScrolledPosition != null && lastScrolledPosition.intValue() != pageIndex) {
                Browsable browsingTarget = ((BrowseListForCategoriesActivity) activity).getBrowsingTarget();

                // Posting the next page number since the pageIndex is zero-based so the first page will always be zero
                String reftag = generateReftag(browsingTarget.getDepartmentKey(), PRODUCT_LIST_SCROLLED_TO_PAGE_PATTERN, pageIndex + 1);

                postClickstreamForBrowseListForCategoriesActivity(SUBSEQUENT_VIEWS_BROWSE_DEPARTMENT_CATEGORY_PAGE_SUBTYPE,
                        browsingTarget,
                        UserAction.unknownAction(),
                        reftag);
            }

            // Stored whether or not a post happened, so repeated events for the same page post
            // only once.
            activityToLastScrolledPosition.put(activity, pageIndex);
        }
    }

    /**
     * Returns the request id promise recorded for the specified ExternalEvent, or null if there is none.
     */
    public Promise<String, Void> getRequestIdFor(ExternalEvent externalEvent) {
        Promise<String, Void> requestId = externalEventToRequestId.get(externalEvent);
        return requestId;
    }

    /**
     * Saves the intent's reftag extra first, then picks a post by activity type; the first
     * matching type wins, and an activity of any other type posts nothing.
     */
    private void postClickstream(Activity activity, ExternalEvent externalEvent) {

        String ref = activity.getIntent().getStringExtra("reftag");
        if (ref != null) {
            Reftags.saveReftagForCurrentEvent(ref);
        }

        if (activity instanceof BrowseListActivity) {
            postClickstreamForBrowseListActivity((BrowseListActivity) activity, externalEvent);
        } else if (activity instanceof ProductDetailActivity) {
            postClickstreamForProductDetailActivity((ProductDetailActivity) activity, externalEvent);
        } else if (activity instanceof ActiveSalesActivity) {
            ActiveSalesActivity saleListActivity = (ActiveSalesActivity) activity;
            postClickstreamForSaleListActivity(saleListActivity, externalEvent, saleListActivity.getSelectedDepartment());
        } else if (activity instanceof BrowseListForCategoriesActivity) {
            postClickstreamForResumedBrowseListForCategoriesActivity((BrowseListForCategoriesActivity) activity, externalEvent);
        }
    }

    private void postClickstreamForSearchPage(HasDepartmentKey activity, ExternalEvent externalEvent, String subPageType, String reftag) {
        postClickstreamForSearchPageForDepartment(subPageType, activity.getDepartmentKey(), externalEvent, reftag);
    }

    private void postClickstreamForSearchPageForDepartment(String subPageType, DepartmentKey departmentKey, ExternalEvent externalEvent, String reftag) {
        PostClickstreamService service = PostClickstreamService.forSearchPage(departmentKey, subPageType, reftag);
        executeServiceRequest(service, externalEvent);
    }

    /**
     * A sale target posts a sale page with the previous event's reftag, a category target posts a
     * FullGlance search page, and any other target is reported instead of posted.
     */
    private void postClickstreamForResumedBrowseListForCategoriesActivity(BrowseListForCategoriesActivity activity, ExternalEvent externalEvent) {
        Browsable browsingTarget = activity.getBrowsingTarget();
        if (browsingTarget.isBrowsingSale()) {
            // isBrowsingSale is taken to mean the target is a BrowsableRoot; the cast depends on
            // that.
            String saleId = ((BrowsableRoot) browsingTarget).getRoot().getSaleKey();
            PostClickstreamService service = PostClickstreamService.forSaleWithReftag(browsingTarget.getDepartmentKey(),
                    saleId,
                    false,
                    Reftags.getReftagFromPreviousEventIfAny());
            executeServiceRequest(service, externalEvent);
        } else if (browsingTarget instanceof BrowsableCategory) {
            postClickstreamForBrowseListForCategoriesActivity(LOAD_BROWSE_DEPARTMENT_CATEGORY_PAGE_SUBTYPE,
                    browsingTarget,
                    externalEvent,
                    Reftags.getReftagFromPreviousEventIfAny());
        } else {
            ApplicationEx.getCurrent().shouldNotHappen("The browsing target in ClickstreamLogger.postClickstreamForBrowseListForCategoriesActivity was not one of the expected cases: browsingTarget: %s, instance of: %s",
                    browsingTarget,
                    browsingTarget.getClass());
        }
    }

    private void postClickstreamForBrowseListForCategoriesActivity(String pageSubType, Browsable browsingTarget, ExternalEvent externalEvent, String reftag) {
        PostClickstreamService service = PostClickstreamService.forSearchPage(browsingTarget.getDepartmentKey(), pageSubType, reftag);
        executeServiceRequest(service, externalEvent);
    }

    private void postClickstreamForSaleListActivity(SaleListActivity activity, ExternalEvent externalEvent, DepartmentKey departmentKey) {
        PostClickstreamService service;
        // ActiveSalesActivity gets the gateway subpage type and any other sale list gets the
        // upcoming one, along with the list's sale ids.
        service = PostClickstreamService.forSaleList(departmentKey, activity instanceof ActiveSalesActivity ? GATEWAY_SUBPAGE_TYPE : UPCOMING_SUBPAGE_TYPE,
                activity.getSaleIds());
        executeServiceRequest(service, externalEvent);
    }

    private void postClickstreamForBrowseListActivity(BrowseListActivity activity, ExternalEvent externalEvent) {
        PostClickstreamService service = PostClickstreamService.forSale(activity.getDepartmentKey(), activity.getSaleId(), activity.getWhetherSaleRecommended());
        executeServiceRequest(service, externalEvent);
    }

    private void postClickstreamForProductDetailActivity(ProductDetailActivity productDetailActivity, ExternalEvent externalEvent) {
        // The department key may be null here and is passed on as is.
        DepartmentKey departmentKey = productDetailActivity.departmentKeyOrNullIfUnknown();
        String subPage = productDetailActivity.getCurrentSubPage();
        String saleId = productDetailActivity.getSaleId();
        String asin = productDetailActivity.getAsin();
        String currentVariationProductId = productDetailActivity.getCurrentVariationProductId();
        DiscoveryMethod productDetailOrigin = productDetailActivity.getModel().getOrigin();
        PostClickstreamService service;
        // Products reached from browse results also send a reftag, the query id and the position
        // counting duplicates; all other origins send only the basic detail-page fields.
        if (productDetailOrigin instanceof DiscoveredInBrowseResults) {
            DiscoveredInBrowseResults browseResult = (DiscoveredInBrowseResults) productDetailOrigin;
            int pageIndexInUi = browseResult.pageNumberInUi();
            int productIndexInUiPage = browseResult.getProductIndexInUiPage();

            // Count pageIndexInUi and productIndexInUiPage from one since they are zero-based numbers from the ui
            String reftag = generateReftag(browseResult.getBrowsingTarget().getDepartmentKey(), PRODUCT_DISCOVERY_METHOD_PATTERN, pageIndexInUi + 1, productIndexInUiPage + 1);
            service = PostClickstreamService.forDetailPageFromBrowseResult(departmentKey,
                    subPage,
                    saleId,
                    asin,
                    currentVariationProductId,
                    reftag,
                    browseResult.getQid(),
                    browseResult.getItemPositionIncludingDuplicates());
        } else {
            service = PostClickstreamService.forDetailPage(departmentKey,
                    subPage,
                    saleId,
                    asin,
                    currentVariationProductId);
        }
        executeServiceRequest(service, externalEvent);
    }

    private void executeServiceRequest(PostClickstreamService serviceRequest, ExternalEvent externalEvent) {
        // The promise is stored before run, so getRequestIdFor can find it as soon as the request
        // starts.
        Promise<String, Void> requestId = serviceRequest.getRequestId();
        // A second post for the same external event is reported, but the new promise still
        // replaces the old one and the request still runs.
        if (externalEventToRequestId.put(externalEvent, requestId) != null) {
            ApplicationEx.getCurrent().shouldNotHappen("A promise for the external event %s already existed when executeServiceRequest was called.",
                    externalEvent);
        }
        serviceRequest.run(null, "Application");
    }

    /**
     * Defers to Reftags.generate.
     */
    String generateReftag(DepartmentKey departmentKey, String additionalInformationPattern, Object... additionalInformation) {
        return Reftags.generate(departmentKey, additionalInformationPattern, additionalInformation);
    }

    @Override
    public String toString() {
        // Lists every external event that still has a stored request-id promise.
        return "ClickstreamLogger with events mapping: " + MapPrinter.print(externalEventToRequestId);
    }

}
