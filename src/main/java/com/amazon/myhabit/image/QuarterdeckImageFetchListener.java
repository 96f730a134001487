/*
 * Callback for image prefetch progress, receiving one of three milestone events.
 */
package com.amazon.myhabit.image;

public interface QuarterdeckImageFetchListener {

    public enum FetchEvent{
        ATF,
        CF,
        Complete,
    }

    public void loaded(FetchEvent fetchEvent);

}
