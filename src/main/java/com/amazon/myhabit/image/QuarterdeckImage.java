package com.amazon.myhabit.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.QuarterdeckPicasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * QuarterdeckImage encapsulates use of the library Picasso to manage image
 * requests in Quarterdeck. All image requests should be made through this class.
 */
public class QuarterdeckImage {
    private static final String TAG = QuarterdeckImage.class.getSimpleName();

    /**
     * Null until init runs; setCDNs and cancelRequests dereference it, while into loads through
     * Picasso.with(context).
     */
    public static QuarterdeckPicasso picasso;

    /**
     * Map of maps for active requests, keyed by tag and then by the target into which the load
     * will be made. The map is held weakly to allow all request information to be released when
     * the tag is no longer referenced.
     */
    static Map<Object, WeakHashMap<Object, ImageRequest>> activeRequestsByTag =
            new WeakHashMap<>();

    /**
     * Contains the latest image prefetching tracker per tag.
     */
    static Map<Object, ImageFetchTracker> prefetchTrackersByTag = new WeakHashMap<>();

    /**
     * The tag associated with these requests
     */
    private Object tag;

    /**
     * A context passed in by the user when {@link #with}
     * is called.
     */
    private Context context;

    /**
     * Initialize Picasso.
     * @param application Application context object for Picasso
     */
    public static void init(Context application) {
        // Repeated calls are ignored, so the context from the first call wins.
        if (picasso == null) {
            picasso = QuarterdeckPicasso.build(application);
        }
    }

    /**
     * Sets the hostnames for Quarterdeck's image CDN's.
     * This list will be searched in order, with the first successful attempt returning the image.
     * If all attempts fail, the Downloader will attempt to access the default CDN,
     * ie, information included within the image URL that was passed.
     *
     * To purely rely on the image URL that is passed, invoke this method with an empty list
     *
     * @param cdns List of CDN hosts, in priority order, to which image requests should be routed.
     */
    public static void setCDNs(List<String> cdns){
        picasso.getQuarterdeckDownloader().setImageCDNs(cdns);
    }

    public static QuarterdeckImage with(Context context){
        // The context doubles as the tag, so cancelRequests on any instance built from it cancels
        // all its loads.
        return new QuarterdeckImage(context, context);
    }

    public static QuarterdeckImage with(Fragment fragment){
        // The fragment is the tag while its activity supplies resources; getActivity returns null
        // when the fragment is detached, and into then fails on the null context.
        return new QuarterdeckImage(fragment.getActivity(), fragment);
    }

    public ImageRequestBuilder load(String url) {
        return new ImageRequestBuilder(url, this);
    }

    public QuarterdeckImage(Context context, Object tag) {
        this.context = context;
        this.tag = tag;
    }

    void into(ImageRequest request, Integer errorDrawable, Purgeable purgeable, ImageSource source) {
        RequestCreator rc;
        String url = request.getUrl();
        // The url is rewritten first for device type, wifi and action bar height, so the empty
        // check below tests the transformed url.
        url = new UrlTransformer(url, source, context.getResources(), Util.isTablet(context), isConnectionWifi(), getActionBarHeight(), MetricLoggerFactory.getInstance()).toString();

        // An empty url loads the error drawable itself instead of failing, and is published as a
        // "Missing url" error.
        if (TextUtils.isEmpty(url)){
            if(errorDrawable == null) {
                errorDrawable = R.drawable.no_image;
            }
            rc = with().load(errorDrawable);
            MetricLoggerFactory.getInstance().publishError(request.getMetricSource(), request.getErrorType(), "Missing url");
        } else {
            rc = with().load(url);
        }

        // Purgeable decoding is not offered by the served Picasso (and Android ignores it since
        // API 21), so ENABLE and the feature flag request nothing more.

        if (errorDrawable != null) {
            rc.error(errorDrawable);
        }

        // Registered before the load starts so completion or failure callbacks that arrive
        // immediately can still find it; a collected target gives a null key.
        getRequestsForTag().put(request.getTarget(), request);
        if (request.isTarget()) {
            Target target = request.getTarget();
            rc.into(target);
        } else if (request.isImageView()) {
            ImageView imageView = (ImageView) request.getTarget();
            rc.into(imageView);
        } else {
            // Reached when the target was collected too; getClass on a null target then throws.
            Log.e(TAG, "Unexpected request type " + request.getTarget().getClass());
        }
    }

    /**
     * Returns a Picasso object initialized with the context for this Quarterdeck image request
     * @return
     */
    Picasso with(){
        return Picasso.with(context);
    }


    /**
     * Prefetches the list of image urls. The prefetched images will be stored in the in memory
     * and disk cache and load to them calling into() will be much quicker.
     *
     * @param urls The urls of the images to prefetch
     * @param cfImages The number of images that must load before triggering CF event
     * @param atfImages The number of images that must load before triggering ATF event
     * @param imageFetchListener Listener to be notified of load events that occur
     */
    public void fetchImages(List<String> urls, int cfImages, int atfImages, QuarterdeckImageFetchListener imageFetchListener, String metricSource, MetricType error) {
        fetchImages(urls, cfImages, atfImages, imageFetchListener, metricSource, error, null);
    }

    /**
     * Prefetches the list of image urls. The prefetched images will be stored in the in memory
     * and disk cache and load to them calling into() will be much quicker.
     *
     * @param urls The urls of the images to prefetch
     * @param cfImages The number of images that must load before triggering CF event
     * @param atfImages The number of images that must load before triggering ATF event
     * @param imageFetchListener Listener to be notified of load events that occur
     * @param source The source hint.
     */
    public void fetchImages(List<String> urls, int cfImages, int atfImages, QuarterdeckImageFetchListener imageFetchListener, String metricSource, MetricType error, ImageSource source) {
        Log.d(TAG, "Prefetching " + urls);
        // The tracker takes (atf, cf) while this passes (cf, atf), so cfImages lands as the
        // tracker's ATF count and atfImages as its CF count.
        ImageFetchTracker tracker = new ImageFetchTracker(urls, cfImages, atfImages, imageFetchListener);
        for (PrefetchTarget target : tracker.createPrefetchTargets()) {
            // Prefetches are always purgeable with no error drawable, and go through into, so they
            // are cancelled with the tag too.
            into(new ImageRequest(target, target.getUrl(), metricSource, error), null, Purgeable.ENABLE, source);
        }
        prefetchTrackersByTag.put(tag, tracker);
    }

    public void cancelRequests() {
        Log.d(TAG, "Cancelling request for tag " + tag);
        // Cancel the request and remove the reference held in Picasso to avoid that data structure
        // from leaking.
        List<Object> activeTargets = new ArrayList<>(getRequestsForTag().keySet());
        for (Object target : activeTargets) {
            if (target instanceof Target) {
                picasso.cancelRequest((Target) target);
            } else if (target instanceof ImageView) {
                picasso.cancelRequest((ImageView)target);
            } else {
                Log.e(TAG, "Unexpected request type " + target.getClass());
            }
        }

        // Removing the tag afterwards drops all request records even for targets that were skipped
        // as unexpected.
        activeRequestsByTag.remove(tag);
        prefetchTrackersByTag.remove(tag);
    }

    private WeakHashMap<Object, ImageRequest> getRequestsForTag() {
        // Created on demand, so a plain lookup still adds an empty entry for the tag.
        WeakHashMap<Object, ImageRequest> requestsForTag = activeRequestsByTag.get(tag);

        if (requestsForTag == null) {
            requestsForTag = new WeakHashMap<>();
            activeRequestsByTag.put(tag, requestsForTag);
        }

        return requestsForTag;
    }

    /**
     * Method which dumps information about the current state of this mechanism, for debug purposes.
     */
    public static void debugStats() {
        Log.i(TAG, "Active Tags: " + activeRequestsByTag.keySet().size());
        for (Map.Entry<Object, WeakHashMap<Object, ImageRequest>> entry : activeRequestsByTag.entrySet()) {
            Log.i(TAG, "For " + entry.getKey() + " " + entry.getValue().size() + " requests");
        }
    }

    /**
     * Report that the target's request has completed. This method should be called from Target
     * callbacks even in the context of failure to complete.
     * @param target Target for which the request is complete
     */
    public static void requestComplete(Object target) {
        if (target != null) {
            // Searches every tag because a target carries no tag; the first match wins, so a
            // target registered under two tags is removed from only one.
            for (WeakHashMap<Object, ImageRequest> requests : activeRequestsByTag.values()) {
                ImageRequest completedRequest = requests.remove(target);
                if (completedRequest != null) {
                    return;
                }
            }
            Log.i(QuarterdeckImage.class.getSimpleName(), "Unable to find active request for " + target);
        }
    }

    /**
     * Records an image load failure
     * @param target Target for the currently active request
     * @param exception Exception of the failure which occured
     */
    public static void recordLoadFailure(Object target, Exception exception) {
        Log.e(TAG, "Image load failure for " + target, exception);
        for (WeakHashMap<Object, ImageRequest> requests : activeRequestsByTag.values()) {
            // Uses get, not remove, so the request stays active until requestComplete is also
            // called.
            ImageRequest errantRequest = requests.get(target);
            if (errantRequest != null) {
                MetricLoggerFactory.getInstance().publishException(
                        errantRequest.getMetricSource(),
                        errantRequest.getErrorType(),
                        exception);
                return;
            }
        }
        Log.w(TAG, "Unable to log error metric as unable to find active request for " + target);
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getActionBarHeight() {
        int abHeight = 0;
        // Before Honeycomb there is no action bar attribute, so 0 is passed on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            TypedArray abTypedArray = context.getTheme().obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
            abHeight = (int) abTypedArray.getDimension(0, 0);
            abTypedArray.recycle();
        }
        return abHeight;
    }

    private boolean isConnectionWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // No active network counts as not wifi.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public enum ImageSource {
        GATEWAY_HERO_SMALL,
        GATEWAY_SALE,
        GATEWAY_MOBILE_SALE,
        GATEWAY_MOBILE_SALE_SMALL,
        DETAIL,
        GATEWAY_SCHEDULED_SALE
    }

    public enum Purgeable {
        DISABLE,
        ENABLE
    }
}
