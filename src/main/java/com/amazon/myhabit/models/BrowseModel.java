/*
 * Holds the state of one browse listing, namely the target, the applied refinements, the sort and
 * sold-out choices, and the products and refinement groups gathered so far, and pages through
 * GetBrowseSearchResult requests. Changes to refinements, sort or sold-out go through redoQuery,
 * which clears results and paging, cancels this model's pending tasks and calls fetchNextPage;
 * callers load later pages by calling fetchNextPage themselves. Each request carries a fresh UUID
 * as context, and onServiceSuccess ignores replies whose context is not the latest one, then
 * appends filtered products, updates paging and notifies the single Listener and the application
 * bus. Deep-link refinements are sent with requests until the first accepted reply, when the
 * matching selected values are copied into appliedRefinements and the map is dropped. The listener
 * and the pre-query hook are transient, so a deserialized model has neither until they are set
 * again.
 */
package com.amazon.myhabit.models;

import android.text.TextUtils;

import com.amazon.myhabit.AppConfig;
import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.productdetail.DiscoveredInBrowseResults;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableRoot;
import com.amazon.myhabit.browse.models.ContentsOfBrowsableSummary;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.collections.MapElements;
import com.amazon.myhabit.contracts.Contracts;
import com.amazon.myhabit.pojos.BrowseSearchResult;
import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.pojos.RefinementMobile;
import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.myhabit.pojos.ResultItemMobile;
import com.amazon.myhabit.pojos.SortOption;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.services.GetBrowseSearchResult;
import com.amazon.myhabit.services.ServiceListener;
import com.amazon.myhabit.services.ServiceLocator;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;
import com.amazon.myhabit.utils.FindFirstElement;
import com.amazon.myhabit.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Browse Model keeps track of all the refinements and then queries against service
 */
public class BrowseModel implements ServiceListener, Serializable {

    private static final long serialVersionUID = 1172175387267488685L;

    public enum RefinementGroupType {
        CategoriesAndRefinements,
        RefinementsOnly
    }

    public static class Events {
        // All these are separate events to make it easier
        // and isolated to understand.
        public static class Error {
            private final Exception e;

            public Error(Exception e) {
                this.e = e;
            }

            public Exception getException() {
                return e;
            }

        }

        public static class ResultsReceived {
            public ResultsReceived() {
            }
        }
    }

    public interface Listener {
        void resultsWereReceived(List<RefinementGroupMobile> refinementGroups);
    }

    /**
     * Context of the latest request; any reply carrying another value is ignored by
     * onServiceSuccess.
     */
    UUID uuidBeingWaitedOn;

    /**
     * Pages received since the last redoQuery; the next request asks for page pageCount + 1.
     */
    int pageCount = 0;

    /**
     * Page size reported by the last reply; -1 until a reply arrives, and getPageRequestedSize
     * falls back to the app default while pageCount is zero.
     */
    int pageSizeFromResponse = -1;

    /**
     * Products from every accepted page, appended after cleanProducts has filtered them.
     */
    List<ResultItemMobile> productsList = new ArrayList<ResultItemMobile>();

    /**
     * Refinement groups from the latest accepted reply; each page's reply replaces them instead of
     * merging.
     */
    List<RefinementGroupMobile> refinementGroups = new ArrayList<RefinementGroupMobile>();

    Browsable browsingTarget;
    /**
     * Passed unchanged to every GetBrowseSearchResult this model creates.
     */
    String constraints;

    // These are extra parameters associated with any deep-links which reached the activity
    private Map<String, String> deepLinkRefinements;

    /**
     * Set by fetchNextPage and cleared by an accepted success or by any failure.
     */
    boolean waiting;
    /**
     * Cleared once the received page count reaches the total page count or a reply has no product
     * list; redoQuery sets it again.
     */
    boolean moreResults = true;
    private boolean lastFetchFailed;

    /**
     * Selected values per refinement, each set keeping insertion order, which fixes the order of
     * the IDs sent; removeRefinement drops a key once its set becomes empty.
     */
    Map<RefinementMobile, Set<RefinementValue>> appliedRefinements = new HashMap<RefinementMobile, Set<RefinementValue>>();
    SortOption sortParam = null;
    private boolean showSoldOut = false;
    private boolean resultsHaveChanged;

    /**
     * Running count of the products kept, used by cleanProducts to number items across pages.
     */
    private int itemPositionExcludingDuplicates;

    /**
     * Hook run at the start of every redoQuery, before any state is cleared.
     */
    private transient Runnable preQueryRunnable;

    private transient Listener listener;

    /**
     * Decides whether the listener gets all groups or only the non-category ones, and which groups
     * deep-link conversion searches.
     */
    private RefinementGroupType refinementGroupTypeForListener;

    /**
     * deepLinkRefinements may be null; nothing is fetched until fetchNextPage or a refinement,
     * sort or sold-out change.
     */
    public BrowseModel(Browsable browsingTarget, String constraints,
                       Map<String, String> deepLinkRefinements) {
        this.browsingTarget = browsingTarget;
        this.constraints = constraints;
        this.deepLinkRefinements = deepLinkRefinements;

    }

    public Browsable getBrowsingTarget() {
        return browsingTarget;
    }

    /**
     * Any sort change, even to the same option, restarts paging from page one.
     */
    public void setSort(SortOption sort) {
        this.sortParam = sort;
        redoQuery();
    }

    public SortOption getSort() {
        return sortParam;
    }

    /**
     * Looks only at the first applied refinement the map iteration reaches whose group name is
     * size, ignoring case, and returns its value only when exactly one is selected. Example: sizes
     * {S} return S, while {S, M} or no size refinement return null.
     */
    public RefinementValue selectedSize() {
        RefinementValue selected = null;
        for (Map.Entry<RefinementMobile, Set<RefinementValue>> rmv : appliedRefinements.entrySet()) {
            if ( StringUtil.compareIgnoreCase( rmv.getKey().getGroupName(), "size") ) {
                if (rmv.getValue().size() == 1) {
                    selected = rmv.getValue().iterator().next();
                }
                break;
            }
        }
        return selected;
    }

    public void addRefinement(RefinementMobile refinement, RefinementValue ref) {
        // Choosing a category discards every applied refinement, including those of other groups,
        // before the new one is added.
        if (refinement.isCategory()) {
            appliedRefinements.clear();
        }

        addRefinement(refinement, ref, true);
    }

    private void addRefinement(RefinementMobile refinement, RefinementValue ref, boolean redoQuery) {
        Set<RefinementValue> refValues = appliedRefinements.get(refinement);
        if (refValues == null) {
            refValues = new LinkedHashSet<RefinementValue>();
            // If they selected from the size dropdown, clear out any existing size refinements
            if (StringUtil.compareIgnoreCase(refinement.getGroupName(), "size")) {
                clearRefinementsMatchingGroupName(refinement.getGroupName());
            }
            appliedRefinements.put(refinement, refValues);
        }
        // Single-select refinements keep only the latest value, while multiselect ones add to the
        // set; a repeated value is kept once.
        if (!refinement.isMultiselect()) {
            refValues.clear();
        }
        refValues.add(ref);
        // Deep-link conversion passes false so that applying several values does not start one
        // request per value.
        if (redoQuery) {
            redoQuery();
        }
    }

    /**
     * Removing a value that is not applied still restarts the query.
     */
    public void removeRefinement(RefinementMobile refinement, RefinementValue ref) {
        Set<RefinementValue> values = appliedRefinements.get(refinement);
        if (values != null) {
            values.remove(ref);
            if (values.size() == 0) {
                appliedRefinements.remove(refinement);
            }
        }
        redoQuery();
    }

    public boolean isValuesApplied() {
        for (Map.Entry<RefinementMobile, Set<RefinementValue>> rmv : appliedRefinements.entrySet()) {
            Set<RefinementValue> values= rmv.getValue();
            if (values != null && values.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up each of the group's refinements as a key, so a match depends on how
     * RefinementMobile defines equality.
     */
    public boolean isValuesAppliedForGroup(RefinementGroupMobile rfg) {
        for (RefinementMobile refinement : rfg.getRefinements()) {
            Set<RefinementValue> values = appliedRefinements.get(refinement);
            if (values != null && values.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear any refinements that match the refinement group
     * @param refinementGroupName name of the group whose refinements are removed
     */
    private void clearRefinementsMatchingGroupName(String refinementGroupName) {
        // Removes through the iterator so the map can be changed while its keys are walked.
        Iterator<RefinementMobile> iterator = appliedRefinements.keySet().iterator();
        while(iterator.hasNext()) {
            RefinementMobile rm = iterator.next();
            if (StringUtil.compareIgnoreCase(refinementGroupName, rm.getGroupName())) {
                iterator.remove();
            }
        }
    }

    public void resetAllRefinements() {
        appliedRefinements.clear();
        redoQuery();
    }

    // Used for resetting a refinement section
    public void resetRefinements(String groupName) {
        // Drops every applied refinement whose group name equals groupName, ignoring case, then
        // restarts the query even when nothing matched.
        Iterator<Map.Entry<RefinementMobile, Set<RefinementValue>>> i = appliedRefinements.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<RefinementMobile, Set<RefinementValue>> rmv = i.next();
            if (StringUtil.compareIgnoreCase(rmv.getKey().getGroupName(), groupName)) {
                i.remove();
            }
        }
        redoQuery();
    }

    public void resetRefinements(RefinementGroupMobile rfg) {
        // Only the refinements the group reports as currently selected are removed; other
        // refinements of that group stay applied.
        for (RefinementMobile refinement : rfg.getCurrentlySelectedRefinements()) {
            appliedRefinements.remove(refinement);
        }
        redoQuery();
    }

    /**
     * A retry starts over from page one instead of repeating only the page that failed.
     */
    public void retryLastQuery() {
        redoQuery();
    }

    private void redoQuery() {
        // Runs before the reset, so the hook can still see the old products and groups.
        if (preQueryRunnable != null){
            preQueryRunnable.run();
        }
        resultsHaveChanged = true;
        moreResults = true;
        lastFetchFailed = false;
        pageCount = 0;
        pageSizeFromResponse = -1;
        productsList.clear();
        refinementGroups.clear();

        // Pending replies for this model are cancelled; a late reply is also rejected because
        // fetchNextPage replaces the UUID.
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(this);
        fetchNextPage();
    }

    // gets all refinement groups for CategoriesAndRefinements; for any other type only the
    // non-category groups are returned
    public List<RefinementGroupMobile> getRefinementGroups(RefinementGroupType refinementGroupType) {
        // CategoriesAndRefinements returns the live list itself, while any other type returns a
        // new filtered list that callers may change without affecting the model.
        List<RefinementGroupMobile> refinements;

        if (refinementGroupType == RefinementGroupType.CategoriesAndRefinements) {
            refinements = refinementGroups;
        } else {
            refinements = new ArrayList<RefinementGroupMobile>();
            for (RefinementGroupMobile refinementGroup : refinementGroups) {
                if(!refinementGroup.isCategory()) {
                    refinements.add(refinementGroup);
                }
            }
        }


        return refinements;
    }


    /**
     * Return the refinements that contain the categories for a sale
     * <p>
     * Only available if the Browsable is a Sale
     */
    public List<ContentsOfBrowsableSummary> getCategoryRefinements() throws Exception {
        // Throws unless the target is browsing a sale; the cast to BrowsableRoot below relies on
        // this.
        Contracts.assertPrecondition(browsingTarget.isBrowsingSale(),
                "BrowseModel.getCategoryRefinements() can only be called when the browsing target is a sale");

        List<TopLevelRefinementValue> categoryGroupRefinements = getCategoryRefinementsPOJOs();
        final Sale saleId = ((BrowsableRoot) browsingTarget).getRoot();
        Function1<TopLevelRefinementValue, ContentsOfBrowsableSummary> asBrowseableSummary = new Function1<TopLevelRefinementValue, ContentsOfBrowsableSummary>() {
            public ContentsOfBrowsableSummary call(TopLevelRefinementValue it) {
                return it.asContentsOfBrowsableSummary(saleId);
            }
        };

        // Each top-level category value becomes a summary tied to the sale root.
        return MapElements.mapAll(categoryGroupRefinements, asBrowseableSummary);
    }

    /**
     * True when the first category group's first refinement holds at least one value; false when
     * there is no category group.
     */
    public boolean hasCategoryRefinements() {
        return getCategoryRefinementsPOJOs().size() >= 1;
    }

    private List<TopLevelRefinementValue> getCategoryRefinementsPOJOs() {
        return FindFirstElement.findAndDo(
                refinementGroups,
                new FindFirstElement.NonThrowLogic<RefinementGroupMobile, List<TopLevelRefinementValue>>() {
                    public boolean test(RefinementGroupMobile element) {
                        return element.isCategory();
                    }

                    public List<TopLevelRefinementValue> elementWasFound(RefinementGroupMobile foundCategoryGroup) {
                        // Only the first refinement of the first category group is read; its
                        // values are treated as the top-level categories.
                        RefinementMobile topLevelRefinement = foundCategoryGroup.getRefinements().get(0);
                        return topLevelRefinement.getValues();
                    }

                    // No category group: no category refinements.
                    public List<TopLevelRefinementValue> elementWasNotFound(Collection<RefinementGroupMobile> collectionWhereToSearch) {
                        return new ArrayList<TopLevelRefinementValue>();
                    }
                });
    }

    public void fetchNextPage() {
        // Set before the request so isWaiting reports true right away.
        waiting = true;

        // A new UUID per request makes replies to any earlier request fail the match in
        // onServiceSuccess.
        uuidBeingWaitedOn = UUID.randomUUID();

        GetBrowseSearchResult search = new GetBrowseSearchResult(browsingTarget, constraints);
        addDeepLinkRefinementParams(search);
        addUserRefinementParams(search);
        if (sortParam != null) {
            search.addRefinementParam("sort", sortParam.getSortParam());
        }
        // Sold-out is sent on every request, as the literal true or false.
        search.addRefinementParam("soldout", showSoldOut ? "true" : "false");


        // Pages are one-based: after two received pages, the next request asks for page 3.
        search.setPageNumber(pageCount + 1);
        search.setServiceListener(this);
        search.setServiceContext(uuidBeingWaitedOn);
        search.run(this, "CBrowse");
    }

    private void addDeepLinkRefinementParams(GetBrowseSearchResult search) {

        if(deepLinkRefinements != null) {
            Set<Map.Entry<String, String>> refinementSet = deepLinkRefinements.entrySet();
            for(Map.Entry<String, String> refinement: refinementSet) {
                search.addRefinementParam(refinement.getKey(), refinement.getValue());
            }
        }

    }

    private void addUserRefinementParams(GetBrowseSearchResult search) {
        for (Map.Entry<RefinementMobile, Set<RefinementValue>> rmv : appliedRefinements.entrySet()) {
            // Selected value IDs are joined with '|'
            String key = "";
            for (RefinementValue v : rmv.getValue()) {
                if (!key.equals("")) {
                    key += "|";
                }

                key += v.getID();

                // A second-level category value also sends its parent category's ID as a node
                // parameter, once for each such value.
                if (v instanceof TopLevelRefinementValue.SecondLevelRefinementValue) {
                    TopLevelRefinementValue.SecondLevelRefinementValue sl = (TopLevelRefinementValue.SecondLevelRefinementValue)v;
                    search.addRefinementParam("node", sl.getSupercategory().getID());
                }
            }
            // Example: values with IDs 12 and 15 under short ID b produce the parameter b = 12|15.
            search.addRefinementParam(rmv.getKey().getShortID(), key);
        }
    }

    /**
     * For each refinement in the groups just received whose short ID is a deep-link key, the
     * values the reply marks as selected are applied without a new request, so the UI shows the
     * deep-linked choices; it must run before the deep-link map is set to null.
     */
    private void convertDeepLinkParamsToAppliedRefinements() {

        // If setListener was never called, the type is null and falls to the filtered branch, so
        // only non-category groups are searched.
        for(RefinementGroupMobile rgm : getRefinementGroups(refinementGroupTypeForListener)) {

            for(RefinementMobile refinement: rgm.getRefinements()){

                if(deepLinkRefinements.containsKey(refinement.getShortID())){

                    for(RefinementValue value: refinement.getCurrentlySelectedValues()){
                        addRefinement(refinement,value,false);
                    }

                }

            }
        }

    }

    public List<ResultItemMobile> getProductList() {
        return productsList;
    }

    public boolean hasMoreResults() {
        return moreResults;
    }

    /**
     * True if we don't have any results at all right now, but are going to fetch more, or we have a partially
     * filled results set but we do have a waiting task.
     */
    public boolean isWaiting() {
        return waiting;
    }

    public boolean lastFetchFailed() {
        return lastFetchFailed;
    }

    public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {

        // Products and paging are kept; retryLastQuery restarts from page one.
        lastFetchFailed = true;
        waiting = false;

        ApplicationEx.bus.publish(new Events.Error(serviceResult));
    }

    public void onServiceSuccess(String serviceName, Object serviceContext, Object serviceResult) {
        // Failed / old results.
        //
        boolean isTheWaitingRequest = true;
        // A reply whose context is not a UUID, or not the current one, is treated as stale and
        // ignored.
        if (!(serviceContext instanceof UUID) || !(serviceContext.equals(uuidBeingWaitedOn))) {
            isTheWaitingRequest = false;
        }

        // It was not our waiting service, so ignore its messages.
        //
        if (serviceName.equals(ServiceLocator.BrowseSearchResultService) &&
            isTheWaitingRequest){

            waiting = false;

            BrowseSearchResult bc = (BrowseSearchResult)serviceResult;

            // Taken before deep-link conversion, which reads these groups.
            refinementGroups = bc.getRefinementGroups();

            //Check if we were passed any refinements through deeplinks and if we were, apply them
            //update the UI to show these refinements and then clear the deep link refinements from the model
            if(deepLinkRefinements != null) {
                convertDeepLinkParamsToAppliedRefinements();
                deepLinkRefinements = null;
            }

            // The model keeps the refinement groups, so drop them from the result.
            bc.setRefinementGroups(null);
            pageSizeFromResponse = bc.getRequestPageSize();

            pageCount++;

            // Total pages is the ceiling of total results over page size: 100 results at 48 per
            // page gives 3 pages, so moreResults turns false when the third page arrives.
            long pagesinQuery = (long) Math.ceil(((double) bc.getNumTotalResults() / (double) pageSizeFromResponse));
            if (pageCount >= pagesinQuery) {
                moreResults = false;
            }

            List<ResultItemMobile> products = bc.getProducts();
            if (products != null) {
                // cleanProducts removes items from this list in place, so the size check below
                // sees only the items kept.
                cleanProducts(bc, products);
                if (products.size() > 0) {
                    productsList.addAll(products);
                } else { // Got an empty set (possibly all duplicates)
                    // A page emptied by dedup or invalid items fetches the next page right away,
                    // without notifying listeners, while more results remain.
                    if (moreResults) {
                        fetchNextPage();
                        return;
                    }
                }

            } else {
                // A reply without a product list ends paging.
                moreResults = false;
            }

            Events.ResultsReceived results = new Events.ResultsReceived();
            // The listener gets the groups filtered by the type it registered with.
            if(listener != null) {
                listener.resultsWereReceived(getRefinementGroups(refinementGroupTypeForListener));
            }

            ApplicationEx.bus.publish(results);
        }
    }

    private void cleanProducts(BrowseSearchResult bc,
            List<ResultItemMobile> products) {

        // pageCount was already incremented for this reply, so the size here is the one the reply
        // reported rather than the app default.
        int requestedPageSize = getPageRequestedSize();

        // itemPositionIncludingDuplicates is the number of items seen (including duplicates)
        // itemPositionExcludingDuplicates is the number of items seen (with duplicates removed)
        int itemPositionIncludingDuplicates = (pageCount - 1) * requestedPageSize;

        // For each item on the page
        Iterator<ResultItemMobile> iter = products.iterator();
        while (iter.hasNext()) {
            ResultItemMobile rim = iter.next();

            // Drop duplicates
            boolean isDuplicate = productsList.contains(rim);

            // Items without a content path or without a display price are dropped along with
            // duplicates.
            boolean isInvalid = TextUtils.isEmpty(rim.getContentPath()) ||
                    TextUtils.isEmpty(rim.getDisplayOurPrice());

            // if a duplicate or invalid (no content path or no price) just drop it.
            if (!isDuplicate && !isInvalid) {

                // Indexes count only kept items. Example with a page size of 48: the 50th kept
                // item, at itemPositionExcludingDuplicates 49, gets page index 1 and index 1
                // within that page.
                int browsePageIndex = itemPositionExcludingDuplicates / requestedPageSize;
                int productIndexExcludingDuplicates = itemPositionExcludingDuplicates % requestedPageSize;

                // Add discovery method.
                //
                rim.setDiscoveryMethod(new DiscoveredInBrowseResults(browsingTarget,
                                                                    bc,
                                                                    itemPositionIncludingDuplicates,
                                                                    itemPositionExcludingDuplicates++,
                                                                    browsePageIndex,
                                                                    productIndexExcludingDuplicates));

            } else {
                // Drop it from the list since it was truly bogus.
                //
                iter.remove();
            }

            itemPositionIncludingDuplicates++; // Even if it was dropped.
        }

    }

    /**
     * The default applies only while pageCount is zero; once a page has arrived, the size that
     * reply reported is returned.
     */
    public int getPageRequestedSize() {
        // First page is fixed at 48
        int requestedPageSize = (pageCount == 0? AppConfig.DEFAULT_SEARCH_RESULT_PAGE_SIZE : pageSizeFromResponse);
        return requestedPageSize;
    }

    public boolean resultsHaveChanged() {
        return resultsHaveChanged;
    }

    public void resetResultsHaveChangedFlag() {
        resultsHaveChanged = false;
    }

    public void setPreQueryRunnable(Runnable preQueryRunnable) {
        this.preQueryRunnable = preQueryRunnable;
    }

    /**
     *  Sets the state of the show sold out flag and retrigger the browse model if the
     *  changes requires it
     * @param showSoldOut true to include results will sold out items, false otherwise.
     * @return whether requires a redo of the query 
     */
    public boolean setShowSoldOut(boolean showSoldOut) {
        // An unchanged value makes no request and returns false.
        if(this.showSoldOut == showSoldOut){
            return false;
        }
        
        this.showSoldOut= showSoldOut;
        redoQuery();

        return true;
    }

    /**
     * Whether soldout item should be included in the results
     * @return true is soldout will be included, false otherwise
     */
    public boolean getShowSoldOut(){
        return showSoldOut;
    }

    public void setListener(Listener listener, RefinementGroupType refinementType) {

        // Replacing one listener with a different one is reported, but the replacement still
        // happens.
        if(this.listener != null && this.listener != listener){
            ApplicationEx.getCurrent().shouldNotHappen(
                    "The listener was reasigned from %s to %s in %s",this.listener,listener,this);
        }

        this.listener = listener;
        this.refinementGroupTypeForListener = refinementType;
    }

    public void clearListener(Listener listener) {
        // Clearing with a listener that is not the current one is reported, yet the field is
        // cleared anyway.
        if(this.listener != listener){
            ApplicationEx.getCurrent().shouldNotHappen(
                    "Tried to clear the listener %s, but it was assigned as %s",listener,this);
        }
        this.listener = null;
    }
}
