/*
 * Reports the latency milestones of one page request as query parameters to the UE data path for
 * the current session. The constructor fixes the request id, the page request time and the
 * collected milestone results. getParameters then turns these into the request, choosing an event
 * type (complete or cancelled) and a precalculated latency from the results. The response body is
 * not read: processResult posts null to the UI.
 */
package com.amazon.myhabit.services;

import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.logging.LatencyMilestonesResults;
import com.amazon.myhabit.network.HTTPFetcher;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.versioning.VersionNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A back-end service for sending our latency metrics to UEDA.
 */
public final class UEDataService extends BaseService<Void> {

    private static final String TAG = "UEDataService";
    /**
     * These keys name both the milestone entries looked up in LatencyMilestonesResults and the
     * parameters sent in the report.
     */
    public static final String PAGE_LOAD_IS_COMPLETE_KEY = "ld";
    public static final String PAGE_LOAD_UNTIL_IT_WAS_CANCELED_KEY = "ul";
    public static final String LOAD_ABOVE_THE_FOLD_KEY = "af";
    public static final String LOAD_CRITICAL_FEATURES_KEY = "cf";
    public static final String PAGE_PRECALC_KEY = "pc";
    /**
     * Sent as the "t" parameter, using getAmountOfTimeInMilliseconds.
     */
    private final Milliseconds timeFromEpoch1970UntilPageRequest;
    private final LatencyMilestonesResults latencyResults;
    private final String requestId;

    public UEDataService(String requestId, Milliseconds timeFromEpoch1970UntilPageRequest, LatencyMilestonesResults latencyResults) {
        serviceName = ServiceLocator.UEDataService;
        this.timeFromEpoch1970UntilPageRequest = timeFromEpoch1970UntilPageRequest;
        this.requestId = requestId;
        this.latencyResults = latencyResults;
    }

    @Override
    protected String getServicePath() {
        // The session id is appended directly, so session "abc" gives "/mn/uedata/abc".
        // ServiceLocator.getServicePath has no branch for this service, which is why the path is
        // built here.
        return Services.UEDATA_URL + ApplicationEx.sessionId();
    }

    /**
     * We don't need to post any results to the UI for an UEDA post request.
     */
    @Override
    public void processResult(final HTTPFetcher request) {
        postResultToUI(null);
    }

    @Override
    protected List<NameValuePair> getParameters() {
        // Logs the milestones before the request is built; it only reads latencyResults.
        debugLog();
        // Parameter order: event flag, id, t, pc, each milestone entry, then v, m, ctb, tc and sc.
        // For example, results holding af 200, cf 350 and ld send "ld" with an empty value, then
        // id, t, and pc 350, followed by the entries and the fixed tail.
        List<NameValuePair> params = new ArrayList<>();
        String eventType = getEventType();

        // When neither ld nor ul is present, the flag is left out but the rest of the report is
        // still built.
        if (null != eventType) {
            // add one parameter for the event type - either page load is complete or the user cancelled it earlier
            params.add(new BasicNameValuePair(eventType, ""));
        }
        params.add(new BasicNameValuePair("id", requestId));
        String milliseconds =
                String.valueOf(timeFromEpoch1970UntilPageRequest
                        .getAmountOfTimeInMilliseconds());
        params.add(new BasicNameValuePair("t", milliseconds));

        // Passes the event type so that a cancelled load can fall back to its ul latency. A null
        // result adds no pc parameter.
        NameValuePair prec = getPreCalcLatencyWhenAvailable(eventType);
        if (null != prec) {
            params.add(prec);
        }

        // Every milestone entry is sent under its own name, so af and cf appear here as well as
        // folded into pc.
        for (Map.Entry<String, Milliseconds> entry : latencyResults.getLatencyEntries()) {
            String logEventType = entry.getKey();
            Milliseconds value = entry.getValue();

            // add latency values such as Load Above the Fold (af) or Load Critical Features (cf)
            params.add(new BasicNameValuePair(logEventType, value.printAmountOfTimeInMilliseconds()));
        }

        // add the version number
        params.add(new BasicNameValuePair("v",
                String.valueOf(VersionNumber.ofApplicationAsSingleInteger())));

        //milestone mask
        params.add(new BasicNameValuePair("m", "1"));

        //other page-specific params
        params.add(new BasicNameValuePair("ctb", "1"));
        params.add(new BasicNameValuePair("tc", "0"));
        // sc repeats the request id already sent as "id".
        params.add(new BasicNameValuePair("sc", requestId));

        return params;
    }

    /**
     * Picks the precalculated latency. It is the larger of af and cf when both exist (af 200 and
     * cf 350 give 350), otherwise the ul latency if the event type is ul. In any other case, such
     * as an ld event with no cf, it reports through shouldNotHappen and then returns null. When af
     * and cf are both present they take precedence over ul, even for a cancelled load.
     */
    private NameValuePair getPreCalcLatencyWhenAvailable(final String eventType) {
        //if af(above the fold) and cf(critical features) events are available, return max of them.
        Milliseconds afLatency = latencyResults.getLatencyOfEntryNamed(UEDataService.LOAD_ABOVE_THE_FOLD_KEY);
        Milliseconds cfLatency = latencyResults.getLatencyOfEntryNamed(UEDataService.LOAD_CRITICAL_FEATURES_KEY);
        Milliseconds latencyValue = null;
        if (afLatency != null && cfLatency != null) {
            latencyValue = afLatency.max(cfLatency);
        } else if (UEDataService.PAGE_LOAD_UNTIL_IT_WAS_CANCELED_KEY.equals(eventType)) {
            //if user aborted before the page was fully loaded then, the latest event would be the
            // ul event. So use this event as the latencyValue value
            latencyValue = latencyResults.getLatencyOfEntryNamed(UEDataService.PAGE_LOAD_UNTIL_IT_WAS_CANCELED_KEY);
        } else {
            ApplicationEx.getCurrent().shouldNotHappen("on getPreCalcLatencyWhenAvailable we didn't have af and cf, nor did we were on an unload event:\n" +
                    "afLatency: " + afLatency + " cfLatency: " + cfLatency +
                    " eventType: " + eventType +
                    " latencyResults: " + latencyResults);
            return null;
        }
        return new BasicNameValuePair(PAGE_PRECALC_KEY, latencyValue.printAmountOfTimeInMilliseconds());
    }

    /**
     * Debug log only. It tests ul first while getEventType tests ld first, so with both present
     * the log says the load did not finish even though the event sent is ld.
     */
    void debugLog() {
        Milliseconds afLatency = latencyResults.getLatencyOfEntryNamed(LOAD_ABOVE_THE_FOLD_KEY);
        Milliseconds cfLatency = latencyResults.getLatencyOfEntryNamed(LOAD_CRITICAL_FEATURES_KEY);
        Milliseconds ulLatency = latencyResults.getLatencyOfEntryNamed(PAGE_LOAD_UNTIL_IT_WAS_CANCELED_KEY);
        Milliseconds ldLatency;

        if (ulLatency != null) {
            Log.d(TAG, "LATENCY: [" + latencyResults.getView() + "] Didn't finish loading. ATF: " + afLatency +
                  " CF: " + cfLatency);
        } else {
            ldLatency = latencyResults.getLatencyOfEntryNamed(PAGE_LOAD_IS_COMPLETE_KEY);
            Log.d(TAG, "LATENCY: [" + latencyResults.getView() + "] Load complete. ATF: " + afLatency +
                  " CF: " + cfLatency + " Complete: " + ldLatency);
        }
    }

    /**
     * Returns "ld" if that milestone exists, otherwise "ul", otherwise null after reporting
     * through shouldNotHappen. The order of the array sets this priority.
     */
    private String getEventType() {
        String possibleEventTypes[] = {PAGE_LOAD_IS_COMPLETE_KEY, PAGE_LOAD_UNTIL_IT_WAS_CANCELED_KEY};

        String eventType = null;
        for (String possibleEventType : possibleEventTypes) {
            if (latencyResults.hasLatencyNamed(possibleEventType)) {
                eventType = possibleEventType;
                break;
            }
        }

        if (null == eventType) {
            ApplicationEx.getCurrent().shouldNotHappen(String.format("The latency results didn't had any of the possible event type names: %s", CollectionPrinter.print(possibleEventTypes)));
        }

        return eventType;
    }
}
