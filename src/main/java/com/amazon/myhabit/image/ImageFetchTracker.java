package com.amazon.myhabit.image;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.image.QuarterdeckImageFetchListener.FetchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and tracks a list of requests to prefetch images.
 */
public class ImageFetchTracker {

    private List<String> allUrls, atfUrls, cfUrls;
    private QuarterdeckImageFetchListener listener;
    private List<PrefetchTarget> prefetchTargets;

    /**
     * Constructs the ImageFetchTracker
     * @param urls Urls to fetch images for
     * @param atf The # of images that must load before ATF event
     * @param cf The # of images that must load before CF event
     * @param listener Listener for events
     */
    public ImageFetchTracker(List<String> urls, int atf, int cf, QuarterdeckImageFetchListener listener) {
        // Each list is copied so removals in completeForList never touch the caller's list or each
        // other; counts above urls.size() are clamped, and 0 gives an empty list whose event never
        // fires.
        this.atfUrls = new ArrayList<>(urls.subList(0, Math.min(atf, urls.size())));
        this.cfUrls = new ArrayList<>(urls.subList(0, Math.min(cf, urls.size())));
        this.allUrls = new ArrayList<>(urls);
        this.listener = listener;
    }

    /**
     * Creates a prefetch target per url
     * @return The targets
     */
    public List<PrefetchTarget> createPrefetchTargets() {
        // Calling twice is reported but not blocked; the earlier targets are dropped from this
        // field, though they can still report completion.
        if (prefetchTargets != null) {
            ApplicationEx.getCurrent().shouldNotHappen("ImageFetchTracker.createPrefetchTargets called more than once");
        }
        prefetchTargets = new ArrayList<>();
        for (String url : allUrls) {
            prefetchTargets.add(new PrefetchTarget(url, this));
        }
        return prefetchTargets;
    }

    /**
     * Reports completion of load for the url (if no listener set this method is a no-op)
     * @param url The url to indicate load completion on
     */
    public void reportComplete(String url) {
        // Lists are only shrunk when a listener exists, so without one the getters keep returning
        // the full lists.
        if (listener != null){
            completeForList(atfUrls, url, FetchEvent.ATF);
            completeForList(cfUrls, url, FetchEvent.CF);
            // A url that appears twice must load twice before its lists empty, since remove takes
            // one occurrence per call.
            completeForList(allUrls, url, FetchEvent.Complete);
        }
    }

    /**
     * Removes the url from the list and did the list become empty? If so notify the listener
     * @param urls The list of urls to remove from
     * @param url The url to remove
     * @param event The event to notify the listener of if the list becomes empty
     */
    private void completeForList(List<String> urls, String url, FetchEvent event) {
        // Did we remove the url and is this list now empty?
        if (urls.remove(url) && urls.isEmpty()) {
            listener.loaded(event);
        }
    }

    List<String> getCfUrls(){
        return cfUrls;
    }

    List<String> getAtfUrls(){
        return atfUrls;
    }

    List<String> getAllUrls(){
        return allUrls;
    }
}
