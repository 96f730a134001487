package com.squareup.picasso;

import android.content.Context;

import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.image.QuarterdeckImageDownloader;

/*
 * Subclass of picasso that uses the Quarterdeck image downloader.
 */
public class QuarterdeckPicasso extends Picasso {

    // The Quarterdeck image downloader.
    private QuarterdeckImageDownloader quarterdeckDownloader;

    /* package */
    QuarterdeckPicasso(Context context, Dispatcher dispatcher, Cache cache, Listener listener, RequestTransformer requestTransformer, Stats stats, boolean debugging, QuarterdeckImageDownloader downloader) {
        super(context, dispatcher, cache, listener, requestTransformer, stats, debugging);
        quarterdeckDownloader = downloader;
    }

    /*
     * Overridden to capture exceptions, just before the call is handed over to the superclass.
     */
    @Override
    /*package*/ void complete(BitmapHunter hunter) {

        // For each action triggered, we inform quarterdeck.
        for (Action<?> action : hunter.getActions()) {
            Object imgView = action.getTarget();

            // If there was an exception during the image download, pass it to quarterdeck.
            if (hunter.getException() != null) {
                // When a hunter fails, every one of its actions gets the same exception recorded.
                QuarterdeckImage.recordLoadFailure(imgView, hunter.getException());
            }
            // Mark the image as complete.
            QuarterdeckImage.requestComplete(imgView);
        }
        // Quarterdeck is told of each action's failure and completion before the superclass
        // delivers the results.
        super.complete(hunter);

    }

    /*
     * Overridden to capture the call to cancel requests.
     */
    @Override
    public void cancelRequest(Target target) {

        // Inform quarterdeck about this request being complete.
        QuarterdeckImage.requestComplete(target);
        // Completion is reported unconditionally, before the superclass cancels the request.
        super.cancelRequest(target);

    }

    /**
     * Retrieves the QuarterdeckImageDownloader for this object.
     */
    public QuarterdeckImageDownloader getQuarterdeckDownloader() {
        return quarterdeckDownloader;
    }

    /**
     * Builds a QuarterdeckPicasso with the Quarterdeck image downloader and installs it as the Picasso singleton.
     */
    public static QuarterdeckPicasso build(Context context) {

        LruCache cache = new LruCache(context);
        Stats stats = new Stats(cache);
        QuarterdeckImageDownloader downloader = new QuarterdeckImageDownloader(context);
        // The same downloader goes to the dispatcher and this object, so getQuarterdeckDownloader
        // returns the one doing the fetches.
        Dispatcher dispatcher = new Dispatcher(context, new PicassoExecutorService(), Picasso.HANDLER, downloader, cache, stats);
        QuarterdeckPicasso picassoBuild = new QuarterdeckPicasso(context, dispatcher, cache, null, RequestTransformer.IDENTITY, stats, false, downloader);
        // This replaces any existing Picasso singleton without locking, and each later build call
        // replaces it again.
        singleton = picassoBuild;
        return picassoBuild;

    }

    /*
     * Clear the image cache.
     */
    public void clearCache() {
        // This is the one LruCache that the dispatcher and stats were built with.
        cache.clear();
    }

}
