package com.amazon.myhabit.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Target implementation used to prefetch images.
 */
public class PrefetchTarget implements Target {

    /**
     * Holds the tracker strongly, so the tracker lives as long as any pending prefetch target.
     */
    private String url;
    private ImageFetchTracker tracker;

    public PrefetchTarget(String url, ImageFetchTracker tracker) {
        this.url = url;
        this.tracker = tracker;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Failures are logged and still reported to the tracker as finished, so one failed url
        // does not keep its ATF, CF and Complete events from firing.
        Log.e(getClass().getSimpleName(), "Prefetch failed for " + url);
        tracker.reportComplete(url);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        tracker.reportComplete(url);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Nothing to do here
    }

    /**
     * The url for the image in this request
     * @return url
     */
    public String getUrl(){
        return url;
    }

    @Override
    public String toString() {
        return "Prefetch Target for " + url;
    }

}
