/*
 * Fetches scheduled banner and seasonal tile content and picks, per slot and device type, which
 * override to show. resolveScheduledContentMap queues listeners and starts a fetch. The service
 * callbacks clear the fetching flag, store the response in a static field shared across instances,
 * then notify and empty the queue. getBanner and getEventTileDataList only read the last stored
 * response, so they give null or an empty list until a fetch has succeeded.
 */
package com.amazon.myhabit.models;

import android.content.Context;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.pojos.ScheduledBanner;
import com.amazon.myhabit.pojos.ScheduledContentResponse;
import com.amazon.myhabit.pojos.ScheduledEventTileData;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.ScheduledContentService;
import com.amazon.myhabit.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduledContentModel implements BaseService.Listener<ScheduledContentResponse> {

    /**
     * Static, so a response fetched by one instance is seen by all; each instance keeps its own
     * listener set and fetching flag.
     */
    static ScheduledContentResponse scheduledContentResponse;
    /**
     * Listeners waiting on the running fetch; being a set, a listener already waiting is not added
     * twice.
     */
    private Set<ScheduledContentListener> scheduledContentListeners = new HashSet<ScheduledContentListener>();
    public boolean isFetchingScheduledContent = false;

    public interface ScheduledContentListener {
        public void success();

        public void failure();
    }

    public enum ReloadData {
        YES, NO
    }

    public void fetchContent() {
        isFetchingScheduledContent = true;
        final ScheduledContentService service = new ScheduledContentService();
        service.setServiceListener(this);
        service.run(null, "Application");
    }

    public ScheduledBanner getBanner(Context context, String slot) {
        ScheduledBanner banner = null;

        if (scheduledContentResponse != null && scheduledContentResponse.banners != null) {
            // Get schedule
            ScheduledBanner.ScheduledBannerTypes typeHolder = scheduledContentResponse.banners.get(slot);
            // A slot missing from the map leaves banner null, and the default fallback below is
            // skipped because typeHolder is null.
            if (typeHolder == null) {
                // Not scheduled for this type of banner
                banner = null;

            } else if (Util.isTablet(context)) {
                // Get tablet banner
                banner = typeHolder.getTablet();
            } else {
                // Get phone banner
                banner = typeHolder.getPhone();
            }

            // If the proper banner image isn't set, fall back to the default image
            if (!ScheduledBanner.isConfigured(banner) && typeHolder != null) {
                // Example: on a phone whose phone banner is not configured but whose default is,
                // the default banner is returned.
                banner = typeHolder.getDefault();
            }
        }

        // If no override banner image is fetched, leave this null
        // such that the app will use packaged resources for the image
        if (!ScheduledBanner.isConfigured(banner)) {
            banner = null;
        }

        return banner;
    }

    public List<ScheduledEventTileData> getEventTileDataList(Context context) {
        List<ScheduledEventTileData> eventTileDataList = new ArrayList<ScheduledEventTileData>();

        // Only the "seasonal" widget entry is read; without it the result is an empty list.
        if (scheduledContentResponse != null && scheduledContentResponse.atwidgets != null
                && scheduledContentResponse.atwidgets.get("seasonal") != null) {
            // Get schedule
            ScheduledEventTileData.ScheduledEventTileTypes typeHolder = scheduledContentResponse.atwidgets.get("seasonal");
            List<ScheduledEventTileData> scheduledEventTileDataList;
            if (Util.isTablet(context)) {
                // Get tablet tiles
                scheduledEventTileDataList = typeHolder.getTablet();
            } else {
                // Get phone tiles
                scheduledEventTileDataList = typeHolder.getPhone();
            }

            //Get the default event tile data list
            List<ScheduledEventTileData> defaultEventTileDataList = typeHolder.getDefaultTileData();

            // For each index, use the scheduled tile and fall back to the default tile if it isn't configured
            int largestListSize = Math.max(scheduledEventTileDataList.size(),
                                                defaultEventTileDataList.size());

            // Tiles are merged by position. With 3 device tiles and 5 default tiles, indexes 0–2
            // prefer the device tile and fall back to the default, while indexes 3–4 can only use
            // the default. An index where neither tile is configured is dropped, so the result can
            // hold fewer than 5 tiles.
            for (int i = 0; i < largestListSize; i++) {
                ScheduledEventTileData scheduledEventTileData =
                    getEventTileDataForIndex(scheduledEventTileDataList, i);

                ScheduledEventTileData defaultTileData =
                    getEventTileDataForIndex(defaultEventTileDataList, i);

                if (ScheduledEventTileData.isConfigured(scheduledEventTileData)) {
                    eventTileDataList.add(scheduledEventTileData);
                } else if (ScheduledEventTileData.isConfigured(defaultTileData)) {
                    eventTileDataList.add(defaultTileData);
                }

            }
        }

        return eventTileDataList;
    }

    private ScheduledEventTileData getEventTileDataForIndex(List<ScheduledEventTileData> eventTileDataList, int index) {
        ScheduledEventTileData tileData = null;

        // Gives null past the end of the list, so the shorter list can take part in the loop
        // without bounds errors.
        if (index < eventTileDataList.size()) {
            tileData = eventTileDataList.get(index);
        }

        return tileData;
    }

    /**
     * While a fetch is running, the listener just waits for it. Otherwise a new fetch starts when
     * there is no stored response or data is YES. Only with NO and a stored response is success
     * called at once, on the caller's thread.
     */
    public void resolveScheduledContentMap(ScheduledContentListener listener, ReloadData data) {
        if (isFetchingScheduledContent) {
            scheduledContentListeners.add(listener);

        } else {
            // Fetch when there is no data yet or a reload isn't explicitly declined
            if (scheduledContentResponse == null || data != ReloadData.NO) {

                scheduledContentListeners.add(listener);
                if (!isFetchingScheduledContent) {
                    fetchContent();
                }

                return;
            }

            listener.success();
        }
    }

    @Override
    public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
        // Cleared before notifying, so a listener that calls resolveScheduledContentMap from
        // failure() starts a new fetch instead of joining the finished one.
        isFetchingScheduledContent = false;

        // Don't track error message
        MetricLoggerFactory.getInstance().addMetric(
                "E", "Application", MetricType.ScheduledContentFetchError.name(), "");

        notifyListenersFailures(serviceResult);
    }

    @Override
    public void onServiceSuccess(String serviceName, Object serviceContext, ScheduledContentResponse result) {
        isFetchingScheduledContent = false;

        // The previous response is replaced only on success; a failed fetch keeps serving the old
        // one.
        scheduledContentResponse = result;

        notifyListenersSuccess();
    }

    private void notifyListenersFailures(Exception exception) {
        // Copying and then clearing lets listeners register again during their callback without
        // touching the set being iterated; those listeners wait for the next fetch.
        List<ScheduledContentListener> listeners = new ArrayList<ScheduledContentListener>(scheduledContentListeners);
        scheduledContentListeners.clear();

        for (ScheduledContentListener listener : listeners) {
            listener.failure();
        }
    }

    /**
     * Clears the set before notifying, so each listener is called at most once per fetch.
     */
    private void notifyListenersSuccess() {
        List<ScheduledContentListener> listeners = new ArrayList<ScheduledContentListener>(scheduledContentListeners);
        scheduledContentListeners.clear();

        for (ScheduledContentListener listener : listeners) {
            listener.success();
        }
    }

}
