package com.amazon.myhabit.image;

import android.widget.ImageView;

import com.amazon.myhabit.logging.det.MetricType;
import com.squareup.picasso.Target;

/**
 * Builder for QuarterdeckImage allowing for optional properties to be set in a fluent manner before
 * requesting the load.
 */
public class ImageRequestBuilder {
    /**
     * Defaults: metrics go under "Application" as ProductImageError, no error drawable, not
     * purgeable, and the url decides the resolution.
     */
    private String url;
    private String metricSource = "Application";
    private MetricType metricErrorType = MetricType.ProductImageError;
    /**
     * Boxed so null can mean "no error drawable"; into then picks no_image only when the url is
     * empty.
     */
    private Integer errorDrawable;
    private QuarterdeckImage.Purgeable purgeable = QuarterdeckImage.Purgeable.DISABLE;
    private QuarterdeckImage qdImage;
    /**
     * Null leaves resolution choice to UrlTransformer's own rules.
     */
    private QuarterdeckImage.ImageSource source = null;

    public ImageRequestBuilder(String url, QuarterdeckImage qdImage){
        this.url = url;
        this.qdImage = qdImage;
    }

    /**
     * Set the drawable to use for errors
     * @param errorDrawable
     * @return ImageRequestBuilder for chaining.
     */
    public ImageRequestBuilder error(int errorDrawable){
        this.errorDrawable = errorDrawable;
        return this;
    }

    /**
     * Set the source (tag) to include when publishing metrics and the type errors should be
     * published under.
     * @param source
     * @param errorType
     * @return ImageRequestBuilder for chaining.
     */
    public ImageRequestBuilder metrics(String source, MetricType errorType){
        this.metricSource = source;
        this.metricErrorType = errorType;
        return this;
    }

    /**
     * Marks the image as purgeable.
     * @return ImageRequestBuilder for chaining.
     */
    public ImageRequestBuilder purgeable(){
        this.purgeable = QuarterdeckImage.Purgeable.ENABLE;
        return this;
    }

    /**
     * Overrides the rules to determine the best resolution to fetch.
     * @param source
     * @return ImageRequestBuilder for chaining.
     */
    public ImageRequestBuilder resize(QuarterdeckImage.ImageSource source) {
        this.source = source;
        return this;
    }

    /**
     * Kicks off the load into the Target
     * @param target
     */
    public void into(Target target){
        // Nothing is loaded until an into overload is called; the builder does not reset
        // afterwards, so calling into again starts another load with the same settings.
        qdImage.into(new ImageRequest(target, url, metricSource, metricErrorType), errorDrawable, purgeable, source);
    }

    /**
     * Kicks off the load into the ImageView
     * @param target
     */
    public void into(ImageView target){
        qdImage.into(new ImageRequest(target, url, metricSource, metricErrorType), errorDrawable, purgeable, source);
    }

}
