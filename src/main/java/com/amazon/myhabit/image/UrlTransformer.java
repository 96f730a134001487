/*
 * Rewrites an image URL so the server scales the image to fit the screen and the place where the
 * image is shown. toString measures a target length from display metrics, a grid column count, the
 * action bar height or a fixed phone dimension. It rounds that length up to one of the fixed sizes
 * listed for the image source. It then applies the size as a scale-height style for detail images
 * and a scale-width style for all others. Feature flags and the connection type decide whether the
 * extra-large size is offered, and each transformation bumps one counter for the raw length and
 * one for the chosen size.
 */
package com.amazon.myhabit.image;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.image.QuarterdeckImage.ImageSource;
import com.amazon.myhabit.logging.det.MetricLogger;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Transforms Quarterdeck image URLs to the appropriate size for the image source and screen.
 */
public class UrlTransformer {

    /**
     * Allowed sizes per source, ascending as listed, and read-only once the static block finishes;
     * a source missing here must be handled in toString before roundToNearestBucket looks it up.
     */
    private static final Map<ImageSource, SizeBuckets> sourceToBuckets;

    private final String url;
    private final ImageSource source;
    private final boolean isTablet;
    private final boolean isConnectionWifi;
    private final int actionBarHeight;

    private final MetricLogger logger;

    private final DisplayMetrics displayMetrics;
    private final int detailPhoneImageHeight;
    private final int gatewayGridViewColumnCount;

    static {
        Map<ImageSource, SizeBuckets> aMap = Util.makeHashMap();
        aMap.put(ImageSource.GATEWAY_HERO_SMALL, new SizeBuckets(317, 475, 634));
        aMap.put(ImageSource.GATEWAY_MOBILE_SALE, new SizeBuckets(320, 480, 640));

        // DETAIL is the only source here given four sizes.
        aMap.put(ImageSource.DETAIL, new SizeBuckets(400, 600, 1200, 1600));
        aMap.put(ImageSource.GATEWAY_SCHEDULED_SALE, new SizeBuckets(240, 640, 850));

        sourceToBuckets = Collections.unmodifiableMap(aMap);
    }

    public UrlTransformer(final String url, final ImageSource source, Resources resources, boolean isTablet, boolean isConnectionWifi, int actionBarHeight,
            MetricLogger logger) {
        this.url = url;
        this.source = source;
        this.isTablet = isTablet;
        this.isConnectionWifi = isConnectionWifi;
        this.actionBarHeight = actionBarHeight;
        this.logger = logger;
        // Screen size and resource values are read once here, so a transformer reflects the
        // configuration at the moment it was built.
        this.displayMetrics = resources.getDisplayMetrics();

        detailPhoneImageHeight = resources.getDimensionPixelSize(R.dimen.dp_phone_image_height);
        gatewayGridViewColumnCount = resources.getInteger(R.integer.gateway_gridview_columns);
    }

    /**
     * Walks the list in order and returns the first size at least as large as width, falling back
     * to the last size. With a list of 320, 480, 640, a width of 500 gives 640 and a width of 700
     * also gives 640, so the returned value is always one of the listed sizes.
     */
    private int roundToNearestBucket(int width) {
        final SizeBuckets sizeBuckets = sourceToBuckets.get(source);
        List<Integer> bucketsList = null;
        if (useXLarge()) {
            bucketsList = sizeBuckets.asList();
        } else {
            bucketsList = sizeBuckets.asListWithoutXLarge();
        }

        for (Integer bucket : bucketsList) {
            if (bucket >= width) {
                return bucket.intValue();
            }
        }

        return bucketsList.get(bucketsList.size() - 1).intValue();
    }

    /**
     * True when the Wi-Fi-and-cellular flag is on, or when the Wi-Fi-only flag is on and this
     * transformer was built with a Wi-Fi connection.
     */
    private boolean useXLarge() {
        return FeatureChecker.isXLargeImagesOnWifiAndCellEnabled() || (FeatureChecker.isXLargeImagesOnWifiEnabled() && isConnectionWifi);
    }

    private int getDimensionLengthForImageSource() {
        int length;
        // TODO: It would be nice if this could look at the view rather than the source to know lengths.
        switch (source) {
            case GATEWAY_HERO_SMALL:
            case GATEWAY_SCHEDULED_SALE:
                // Grid images split the screen width equally; integer division, so 1080 pixels
                // over 2 columns gives 540.
                length = getScreenWidth() / gatewayGridViewColumnCount;
                break;
            case GATEWAY_MOBILE_SALE:
                length = getScreenWidth();
                break;
            case DETAIL:
                if (isTablet) {
                    // Tablet detail images fill the height below the action bar, e.g. 1920 minus
                    // 112 gives 1808.
                    length = getScreenHeight() - actionBarHeight;
                } else {
                    length = detailPhoneImageHeight;
                }
                break;
            default:
                ApplicationEx.getCurrent().shouldNotHappen("ImageSource not handled: %s", source);
                // A length of -1 rounds to the first size in the list, since every size is at
                // least -1.
                length = -1;
                break;
        }

        return length;
    }

    private int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    @Override
    public String toString() {
        String result = null;

        // A null url yields null, while a null source and the two unbucketed sale sources return
        // the url unchanged.
        if (url == null) {
            result = null;
        } else if ((source == null) || ((source == ImageSource.GATEWAY_MOBILE_SALE_SMALL) || (source == ImageSource.GATEWAY_SALE))) {
            result = url;
        } else {
            StyleTagEditor tagEditor = new StyleTagEditor(url, ApplicationEx.getCurrent());
            int dimLength = getDimensionLengthForImageSource();
            int dimLengthBucket = roundToNearestBucket(dimLength);
            if (source == ImageSource.DETAIL) {
                // Detail images are scaled by height, all others by width
                tagEditor.applyStyle(StyleTagEditor.StyleTags.SCALE_HEIGHT, dimLengthBucket);
            } else {
                tagEditor.applyStyle(StyleTagEditor.StyleTags.SCALE_WIDTH, dimLengthBucket);
            }

            // Counter names carry the source and length, so a raw length of 1808 for DETAIL adds
            // to UrlTransformer-raw-DETAIL-1808.
            logger.addCounter("UrlTransformer-raw-" + source + "-" + dimLength, 1);
            logger.addCounter("UrlTransformer-bucket-" + source + "-" + dimLengthBucket, 1);

            result = tagEditor.toString();
        }

        return result;
    }
}
