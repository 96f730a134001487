/*
 * Fetches the browse configuration from the network, caches it and hands it to callers through the
 * Listener callbacks, then refreshes it on a timer. Callers ask through getBrowseConfigData: a
 * cached BrowseConfigData answers at once, otherwise the listener is queued and fetchFromNetwork
 * runs the runService task, which starts a GetBrowseConfig request answered by
 * browseConfigListener. The waiting flag stops a second request from starting while one is in
 * flight. On success the result is wrapped, the queued listeners are called and a refresh is
 * scheduled after the response's max age; on failure the queued listeners get the exception and a
 * retry is scheduled a minute later. destroy cancels this model's tasks and any pending timer and
 * drops the queued listeners.
 */
package com.amazon.myhabit.models;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.pojos.BrowseConfig;
import com.amazon.myhabit.pojos.BrowseDepartment;
import com.amazon.myhabit.pojos.BrowseNode;
import com.amazon.myhabit.pojos.SortOption;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetBrowseConfig;
import com.amazon.myhabit.services.dispatcher.ServiceDispatcherFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseConfigModel {

    public interface Listener {
        void success(BrowseConfigData browseConfig);
        void failure(Exception error);
    }

    /**
     * Callers waiting for a result; the list is emptied after each round of success or failure
     * callbacks, so no listener is called twice for one request.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * True from the moment runService starts a request until either callback clears it; while it
     * is true fetchFromNetwork returns at once, so newly queued listeners are served by the
     * request already running.
     */
    private boolean waiting = false;

    /**
     * Last successfully fetched config; null until the first success, and neither failure nor
     * destroy resets it, so later callers are answered from it.
     */
    private BrowseConfigData bcd = null;

    /**
     * This is a wrapper for BrowseConfig that publically exposes consolidated
     * properties so that the other classes don't need to understand how the
     * service data is spread across atomic properties.
     */
    public static class BrowseConfigData {

        private final BrowseConfig bc;

        /**
         * Built once in the constructor and exposed read-only, so every caller sees the same
         * filtered list.
         */
        private final List<SortOption> cleanedSortOptions;

        public BrowseConfigData(BrowseConfig bc) {
            this.bc = bc;
            this.cleanedSortOptions = initializeSortOptions();
        }

        /**
         * Keeps only entries that have both a sortParam and a display key; refTagHint may be
         * missing and is passed as null. A null sort option list yields an empty list. Example:
         * the entries {sortParam, display} and {display} produce one SortOption.
         */
        private List<SortOption> initializeSortOptions() {
            ArrayList<SortOption> sortOptions = new ArrayList<SortOption>();
            if (bc.getSortOptions() != null) {
                for (HashMap<String, String> so : bc.getSortOptions()) {
                    String sortParam = so.get("sortParam");
                    String display = so.get("display");
                    String refTagHint = so.get("refTagHint");
                    if (sortParam != null && display != null) {
                        sortOptions.add(new SortOption(sortParam, display, refTagHint));
                    }
                }
            }
            return Collections.unmodifiableList(sortOptions);
        }

        public List<SortOption> getSortOptions() {
            return cleanedSortOptions;
        }

        public List<BrowseDepartment> getDepartments() {
            return bc.getDepartments();
        }

        public String getDomainPrefix() {
            return bc.getDomain();
        }

        public Map<String, HashMap<String, String>> getRefinementStrings() {
            return bc.getRefinementConfig();
        }

        /**
         * Linear scan that returns the first department whose key equals the category's department
         * key, or null when none matches.
         */
        public BrowseDepartment getBrowseDepartmentForBrowseCategory(BrowsableCategory<Department> browseNode) {
            
            BrowseDepartment browseDept = null;
            for (BrowseDepartment toDept : getDepartments()) {
                if (toDept.getKey().equals(browseNode.getDepartmentKey())) {
                    browseDept = toDept;
                    break;
                }
            }
            
            return browseDept;
        }


        /**
         * Walks the departments whose key equals key and, within each, their categories, looking
         * for a node ID equal to nodeId; the labeled break leaves both loops at the first hit, and
         * a matching department with no matching category moves on to the next department. Returns
         * null when key, its text or nodeId is empty, when the department list is null, or when
         * nothing matches; null departments and categories are skipped.
         */
        public String getCategoryDisplayNameForNodeId(DepartmentKey key, String nodeId) {
            String returnString = null;

            // validation
            if ( key != null && !TextUtils.isEmpty(key.getTextualRepresentation()) && !TextUtils.isEmpty(nodeId) && this.getDepartments() != null) {

                // attempt to retrieve the displayName
                receiver:
                for (BrowseDepartment departmentInstance : this.getDepartments()) {
                    if (departmentInstance != null) {
                        if (departmentInstance.getDepartment() != null) {
                            if (departmentInstance.getDepartment().getDepartmentKey() != null && departmentInstance.getDepartment().getDepartmentKey().equals(key)) {
                                if (departmentInstance.getCategories() != null) {
                                    for (BrowseNode categoryInstance : departmentInstance.getCategories()) {
                                        if (categoryInstance != null && TextUtils.equals(categoryInstance.getNodeID(), nodeId)) {
                                            returnString = categoryInstance.getDisplayName();
                                            break receiver;
                                        }
                                    } // end for
                                }
                            }
                        }
                    }
                } // end for
            }

            return returnString;
        }

    }

    /**
     * Get the config model, calling back when it is available
     * @param listener  listener to call back
     */
    public void getBrowseConfigData(Listener listener) {
        // A cached config answers synchronously on the caller's thread, without touching the queue
        // or the network.
        if (bcd != null) {
            listener.success(bcd);
            return;
        }
        // Queued before the fetch so the callback that ends the request finds it; if a request is
        // already running the fetch returns at once and this listener is answered by that request.
        listeners.add(listener);
        fetchFromNetwork();
    }

    /**
     * Destroy the browseConfig service model
     */
    public void destroy() {
        // Queued listeners are dropped and the cached config is kept, so a later
        // getBrowseConfigData still answers from the cache.
        ServiceDispatcherFactory.getInstance().cancelAllTasksForActivity(this);
        UiThreadHandlerFactory.getInstance().removeCallbacks(runService);
        listeners.clear();
    }

    /**
     * Perform a request for browse config each time it is called
     */
    public void fetchFromNetwork() {
        // Asks for an immediate request; it is still ignored while one is in flight.
        fetchFromNetwork(0);
    }

    /**
     * Pause scheduled browseConfig requests
     */
    public void pause() {
        // Only removes the scheduled task; a request that is already running is not cancelled.
        UiThreadHandlerFactory.getInstance().removeCallbacks(runService);
    }


    /**
     * Fetch the browseConfig and fire callbacks on response
     */
    private void fetchFromNetwork(long millisecondDelay) {
        // The request in flight schedules the next fetch from its own callback, so no second
        // request is started here.
        if (waiting) {
            return;
        }
        // Removing first keeps at most one runService pending, so repeated calls replace the timer
        // instead of stacking several.
        UiThreadHandlerFactory.getInstance().removeCallbacks(runService);

        // A zero delay runs the request right away on the calling thread; any other delay posts it
        // to the UI thread handler.
        if (millisecondDelay == 0) {
            runService.run();
        } else {
            UiThreadHandlerFactory.getInstance().postDelayed(runService, millisecondDelay);
        }
    }

    private Runnable runService = new Runnable() {
        public void run() {
            Log.d(getClass().getSimpleName(), "Fetching browse config");
            // Set before the request starts so any fetchFromNetwork call made while it is running
            // returns early.
            waiting = true;
            GetBrowseConfig browseConfigService = new GetBrowseConfig();
            browseConfigService.setServiceListener(browseConfigListener);
            // The model is passed as the task owner, matching the owner that
            // cancelAllTasksForActivity(this) in destroy uses.
            browseConfigService.run(BrowseConfigModel.this, "CBrowse");
        };
    };

    BaseService.Listener<BrowseConfig.ResultWithMaxAge> browseConfigListener =
            new BaseService.Listener<BrowseConfig.ResultWithMaxAge>() {

                public void onServiceSuccess(String serviceName, Object serviceContext,
                        BrowseConfig.ResultWithMaxAge serviceResult) {

                    // The cache is replaced before listeners are called, so a getBrowseConfigData
                    // made from inside a callback is answered from it at once.
                    bcd = new BrowseConfigData(serviceResult.config);
                    int maxAgeInSeconds = serviceResult.maxAgeSeconds;

                    // A missing or non-positive max age falls back to GetBrowseConfig's default
                    // before it is used as the refresh delay.
                    if (maxAgeInSeconds <= 0) {
                        maxAgeInSeconds = GetBrowseConfig.DEFAULT_MAXAGE_SECONDS;
                    }

                    waiting = false;

                    for (Listener l : listeners) {
                        l.success(bcd);
                    }

                    listeners.clear();

                    // Refresh once the config has expired
                    if (ApplicationEx.getActivityContext() != null) {
                        // Seconds are converted to milliseconds: a max age of 300 schedules the
                        // next fetch 300000 ms later.
                        fetchFromNetwork(maxAgeInSeconds * 1000);

                    }
                    // Should not happen
                    else {
                        ApplicationEx.getCurrent()
                                .shouldNotHappen(
                                        "BrowseConfigModel-success had no activity");
                        // With no activity no refresh is scheduled; the flag on BaseActivity is
                        // set instead.
                        BaseActivity.shouldScheduleAppConfigAndBrowseConfig = true;
                    }
                }

                public void onServiceFailed(String serviceName, Object serviceContext,
                        Exception serviceResult) {

                    // Reset before listeners run, so a listener that asks again starts a new
                    // request straight away; while that request is in flight the retry call below
                    // returns early.
                    waiting = false;

                    // The queue is emptied before listeners run, so a listener that asks again
                    // stays queued for the next request.
                    List<Listener> failedListeners = new ArrayList<Listener>(listeners);
                    listeners.clear();
                    for (Listener l : failedListeners) {
                        l.failure(serviceResult);
                    }

                    // Retry in the near future.
                    if (ApplicationEx.getActivityContext() != null) {
                        // Failures retry after a fixed 60000 ms, whatever max age an earlier
                        // success reported.
                        fetchFromNetwork(60 * 1000);
                    }
                    // Should not happen
                    else {
                        ApplicationEx.getCurrent()
                                .shouldNotHappen(
                                        "BrowseConfigModel-failure had no activity");
                        BaseActivity.shouldScheduleAppConfigAndBrowseConfig = true;
                    }
                }
            };
}
