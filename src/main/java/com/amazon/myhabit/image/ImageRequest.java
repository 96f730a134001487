package com.amazon.myhabit.image;

import android.widget.ImageView;

import com.amazon.myhabit.logging.det.MetricType;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

/**
 * Records a pending load so completion and failure callbacks can find the metric source and error
 * type by target.
 */
public class ImageRequest {

    /**
     * Weak reference to the target so that this request does not prevent it from being
     * garbage collected.
     */
    WeakReference<Object> target;
    /**
     * The url of the image that was requested
     */
    private String url;

    /**
     * Source for the metric
     */
    private String metricSource;

    /**
     * Error type for the metric
     */
    private MetricType errorType;


    public ImageRequest(Object target, String url, String metricSource, MetricType errorType) {
        this.target = new WeakReference<>(target);
        this.url = url;
        this.metricSource = metricSource;
        this.errorType = errorType;
    }

    /**
     * Both checks go through the weak reference, so once the target is collected they return
     * false.
     */
    public boolean isImageView() {
        return getTarget() instanceof ImageView;
    }

    public boolean isTarget() {
        return getTarget() instanceof Target;
    }

    /**
     * Unchecked cast: a wrong type parameter fails at the caller's assignment, not here; returns
     * null after collection.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTarget() {
        return (T) target.get();
    }

    public String getUrl() {
        return url;
    }

    public String getMetricSource() {
        return metricSource;
    }

    public MetricType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "ImageRequest for " + url + " into " + target;
    }
}
