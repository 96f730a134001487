/*
 * Subscribes to an event bus and turns activity lifecycle and loading-step events into
 * per-user-action latency measurements. When a qualifying activity is created because of a
 * UserAction, a LatencyMilestonesTracker is built and stored in a weak map keyed by that action.
 * Later ActivityLoadingStepCompleted events carrying the same external event are routed to that
 * tracker. Pausing the activity, or a failed service call on it, cancels its trackers, which then
 * report what they reached plus an unload time. Reported results are uploaded through
 * UEDataService once the clickstream request id resolves, and the entry is then dropped;
 * publishStepHasBeenCompleted is the static way producers post steps onto the application bus.
 */
package com.amazon.myhabit.logging;

import android.app.Activity;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BrowseListActivity;
import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.lifecycle.ActivityLifecycleState;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.callbacks.Action2;
import com.amazon.myhabit.collections.FilterElements;
import com.amazon.myhabit.concurrency.promises.Promise;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.events.internal.ActivityLifecycleStateChangedEvent;
import com.amazon.myhabit.events.internal.ActivityLoadingStepCompleted;
import com.amazon.myhabit.events.internal.InternalEvent;
import com.amazon.myhabit.events.internal.InternalEventDueToExternalEvent;
import com.amazon.myhabit.services.UEDataService;
import com.amazon.myhabit.services.events.ServiceCalledByActivityFailed;
import com.amazon.myhabit.utils.Util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * Processes internal events to tracks the latency of user actions.
 *
 * To track the latency of view loads, all that needs to be done is to get a UserAction that can be associated with all loading steps that make a milestone,
 * publish it with a loading step that is part of a milestone, and the LatencyLogger will take care of calculating and logging the latencies when all loading
 * steps of a milestone has been completed.
 *
 */
public final class LatencyLogger {

    /**
     * Keys are held weakly, so an entry can also vanish once its user action is no longer
     * referenced elsewhere. Lookups rely on the ExternalEvent's equals and hashCode.
     */
    private final Map<ExternalEvent, LatencyMilestonesTracker> externalEventsToLatenciesTrackers = new WeakHashMap<ExternalEvent, LatencyMilestonesTracker>();

    /**
     * Subscribing here means handlers can be called as soon as the constructor returns.
     */
    public LatencyLogger(final MBassador<Object> eventsBus) {
        eventsBus.subscribe(this);
    }

    /**
     * Receives every InternalEventDueToExternalEvent and branches on the wrapped internal event's
     * type. Other internal event types are ignored.
     */
    @Handler
    public void onEvents(final InternalEventDueToExternalEvent<?> event) {

        final InternalEvent internalEvent = event.getInternalEvent();
        final ExternalEvent externalEvent = event.getExternalEvent();

        if(internalEvent instanceof ActivityLifecycleStateChangedEvent) {

            final ActivityLifecycleStateChangedEvent activityLifecycleStateChangedEvent = (ActivityLifecycleStateChangedEvent) internalEvent;
            final ActivityLifecycleState newState = activityLifecycleStateChangedEvent.getNewState();

            // Creation only starts tracking for the cases shouldTrackLatency accepts, while a
            // pause cancels every tracker of that activity. This way a view left before it
            // finished loading still reports its partial results.
            if(newState.isBeingCreated()) {
                if(shouldTrackLatency(activityLifecycleStateChangedEvent, externalEvent)) {
                    // Both casts depend on shouldTrackLatency having returned true, which it does
                    // only after checking that the event is a UserAction and the activity is a
                    // ViewWithLoadingMilestones.
                    trackLatencyOfActivityBeingCreated((ViewWithLoadingMilestones) activityLifecycleStateChangedEvent.getActivity(), (UserAction) externalEvent);
                }
            } else if(newState.isPaused()){
                cancelActivityLoading(activityLifecycleStateChangedEvent.getActivity());
            }
        } else if(internalEvent instanceof ActivityLoadingStepCompleted) {
            onLoadingStepHasBeenCompleted((ActivityLoadingStepCompleted<?>) internalEvent, externalEvent);
        }
    }

    private void onLoadingStepHasBeenCompleted(final ActivityLoadingStepCompleted<?> loadingStepHasBeenCompleted, final ExternalEvent externalEvent) {

        // Steps whose external event has no tracker are dropped silently. This covers untracked
        // actions, already reported ones and collected keys.
        final LatencyMilestonesTracker viewLoadLatencyTracker = externalEventsToLatenciesTrackers.get(externalEvent);

        if(viewLoadLatencyTracker != null) {
            viewLoadLatencyTracker.loadingStepWasCompleted(loadingStepHasBeenCompleted.getCompletedLoadingStep());
        }
    }

    /**
     * Examples: an OS-initiated action creating ActiveSalesActivity returns true, and so does an
     * action from ActiveSalesActivity opening BrowseListActivity. An action from
     * BrowseListActivity opening ProductDetailActivity also returns true. Any other pairing
     * returns false.
     */
    private boolean shouldTrackLatency(final ActivityLifecycleStateChangedEvent activityLifecycleStateChangedEvent, final ExternalEvent externalEvent) {

        if(externalEvent instanceof UserAction) {

            if(activityLifecycleStateChangedEvent.getActivity() instanceof ViewWithLoadingMilestones) {

                final Activity activityBeingCreated = activityLifecycleStateChangedEvent.getActivity();

                final UserAction userAction = (UserAction) externalEvent;

                final UserAction.Kind userActionKind = userAction.getKind();

                final boolean isNewBrowse = activityBeingCreated instanceof BrowseListForCategoriesActivity;
                final boolean isGatewayFromOS = (userActionKind.isInitiatedFromOS() && activityBeingCreated instanceof ActiveSalesActivity);
                final boolean isBrowseFromGateway = (userActionKind.isInitiatedFrom(ActiveSalesActivity.class) && (activityBeingCreated instanceof BrowseListActivity || isNewBrowse));
                // The casts on the right run only when the kind is initiated from
                // BrowseListForCategoriesActivity, because && short-circuits. A product detail
                // opened from a department-category browse is therefore not counted.
                final boolean initiatedFromBrowse15 = userActionKind.isInitiatedFrom(BrowseListForCategoriesActivity.class)
                        && !((BrowseListForCategoriesActivity) ((UserAction.InitiatedFromActivity) userActionKind).getActivity()).getBrowsingTarget().isBrowsingDepartmentCategory();
                final boolean isProductDetailBrowse = (userActionKind.isInitiatedFrom(BrowseListActivity.class) || initiatedFromBrowse15)
                        && activityBeingCreated instanceof ProductDetailActivity;

                return isGatewayFromOS
                        || isBrowseFromGateway
                        || isProductDetailBrowse;
            }
        }

        // We should not measure the latency of anything but on the items for which we have filtered for.
        return false;
    }

    private void trackLatencyOfActivityBeingCreated(final ViewWithLoadingMilestones activityBeingCreated, final UserAction userAction) {

        final WeakReference<UserAction> weakReferenceToUserAction = new WeakReference<UserAction>(userAction);

        // Milestone times are read from the stopwatch the user action supplies, not from one
        // started here.
        final LatencyMilestonesTracker viewLoadLatencyTracker = new LatencyMilestonesTracker(
                activityBeingCreated,
                userAction.stopWatchSinceUserActionStarted(),
                new Action2<LatencyMilestonesTracker, LatencyMilestonesResults>() {
                    @Override
                    public void execute(final LatencyMilestonesTracker viewLoadLatencyTracker, final LatencyMilestonesResults viewLoadLatency) {

                        // Runs when every milestone completes or when loading is cancelled. The
                        // upload waits for the request id that the clickstream logger associates
                        // with this user action.
                        final Promise<String, Void> requestId = ApplicationEx.getClickstreamLogger().getRequestIdFor(userAction);
                        if (requestId != null) {
                            requestId.ifResolvedDo(new Promise.Action<String>() {
                                @Override
                                public void execute(final String promisedRequestId) {
                                    final UEDataService service = new UEDataService(promisedRequestId, userAction.getTimeSinceEpochOf1970(), viewLoadLatency);
                                    // The entry is removed whether the promise resolves or fails,
                                    // so finished trackers do not linger. When the promise is
                                    // null, the entry stays until its weak key is collected.
                                    externalEventsToLatenciesTrackers.remove(userAction);
                                    service.run(null, "Application");
                                }
                            });
                            requestId.ifFailedDo(new Runnable() {
                                @Override
                                public void run() {
                                    externalEventsToLatenciesTrackers.remove(userAction);
                                }
                            });
                        }
                        else {
                            ApplicationEx.getCurrent().shouldNotHappen(
                                    "We tried to get the request id promise for a user action that didn't have one associated. user action: %s clickstreamLogger: %s",
                                    userAction, ApplicationEx.getClickstreamLogger());
                        }
                    }
                });

        // The tracker is stored only after construction, so any step published for this action
        // before this put finds no tracker and is lost.
        externalEventsToLatenciesTrackers.put(userAction, viewLoadLatencyTracker);
    }

    @Handler
    public void onServiceFailedOnActivity(ServiceCalledByActivityFailed serviceFailedInActivity){

        // A service failure on an activity is handled like a pause: it cancels that activity's
        // trackers and reports their partial results.
        cancelActivityLoading(serviceFailedInActivity.getActivity());
    }

    /**
     * Cancels all tracking of the milestones for the activity being passed in.
     *
     * @param activityBeingLoaded
     */
    private void cancelActivityLoading(final Activity activityBeingLoaded) {

        // Iterates over a copy of the values, because cancelling runs the tracker's callback. That
        // callback can remove entries from the map while the filter is still walking it.
        FilterElements.filterAndDo(
                Util.copySet(externalEventsToLatenciesTrackers.values()),
                new FilterElements.LogicForFilterAndDo<LatencyMilestonesTracker>() {

                    @Override
                    public boolean shouldKeep(LatencyMilestonesTracker element) {
                        // The tracked view is matched to the activity with equals, so every
                        // tracker started for that activity instance is cancelled, not just the
                        // latest.
                        return element.getViewBeingTracked().equals(activityBeingLoaded);
                    }

                    @Override
                    public void onElementKept(LatencyMilestonesTracker tracker) {
                        tracker.loadingWasCanceled();
                    }
                });
    }

    /**
     * Publishes the {@link ActivityLoadingStepCompleted} message to the message bus.
     * @param step
     *          The {@link ActivityLoadingStep} that was completed.
     * @param triggeringEvent
     *          The {@link ExternalEvent} that originally triggered the ActivityLoadingStep to start.
     */
    public static void publishStepHasBeenCompleted(final ActivityLoadingStep step, final ExternalEvent triggeringEvent){
        // A null step is ignored, so a listener built without a step for some stage publishes
        // nothing for it. The bus delivers the wrapped event to onEvents above.
        if(step != null) {
            ApplicationEx.getCurrent().bus.publish(
                    InternalEventDueToExternalEvent.create(
                            new ActivityLoadingStepCompleted<ActivityLoadingStep>(step),
                            triggeringEvent
                    )
            );
        }
    }
}
