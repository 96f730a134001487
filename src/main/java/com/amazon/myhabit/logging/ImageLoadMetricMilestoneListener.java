package com.amazon.myhabit.logging;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.image.QuarterdeckImageFetchListener;

/**
 * The milestone ImageLoadMetricMilestoneListener inspects various stages of the loading of an image fetched through the Quarterdeck library.
 */
public class ImageLoadMetricMilestoneListener implements QuarterdeckImageFetchListener {

    private ActivityLoadingStep atfStep;
    private ActivityLoadingStep cfStep;
    private ActivityLoadingStep completeStep;
    private ExternalEvent triggeringEvent;

    /**
     *
     * @param atfStep
     *          the step in ActivityLoadingSteps that represents the ATF event.
     * @param cfStep
     *          the step in ActivityLoadingSteps that represents the CF event.
     * @param completeStep
     *          the step in ActivityLoadingSteps that represents the Complete event.
     * @param triggeringEvent
     *          the event that triggered the listener to be called.
     */
    public ImageLoadMetricMilestoneListener(final ActivityLoadingStep atfStep, final ActivityLoadingStep cfStep, final ActivityLoadingStep completeStep, final ExternalEvent triggeringEvent) {
        this.atfStep = atfStep;
        this.cfStep = cfStep;
        this.completeStep = completeStep;
        this.triggeringEvent = triggeringEvent;
    }

    @Override
    public void loaded(FetchEvent event) {
        // Each fetch event maps to one of the three steps given at construction, always published
        // against the same triggering event so the latency tracker keyed by that event receives
        // it.
        switch(event) {
            case ATF:
                // A null step is ignored by LatencyLogger.publishStepHasBeenCompleted, so a
                // listener built without an ATF step silently skips this milestone.
                publishStepHasBeenCompleted(atfStep, triggeringEvent);
                break;
            case CF:
                publishStepHasBeenCompleted(cfStep, triggeringEvent);
                break;
            case Complete:
                publishStepHasBeenCompleted(completeStep, triggeringEvent);
                break;
            default:
                // Any FetchEvent other than ATF, CF or Complete is reported and nothing is
                // published.
                ApplicationEx.getCurrent().shouldNotHappen("Unexpected QuarterdeckImageFetchListener Event " + event);
        }
    }

    /**
     * A wrapper around {@link com.amazon.myhabit.logging.LatencyLogger#publishStepHasBeenCompleted(com.amazon.myhabit.activity.steps.ActivityLoadingStep, com.amazon.myhabit.events.external.ExternalEvent)}.
     *
     * @param step
     *          the {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} to publish.
     * @param triggeringEvent
     *          the {@link com.amazon.myhabit.events.external.ExternalEvent} that caused this loading step to be completed.
     */
    void publishStepHasBeenCompleted(final ActivityLoadingStep step, final ExternalEvent triggeringEvent){
        LatencyLogger.publishStepHasBeenCompleted(step, triggeringEvent);
    }
}
