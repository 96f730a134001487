package com.amazon.myhabit.image;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.services.MultipleExceptions;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * OkHttp downloader wrapper that will set up the fallback CDNs and try them in order.
 */
public class QuarterdeckImageDownloader implements Downloader {

    private final OkHttpDownloader okHttpDownloader;
    private List<String> imageCDNs;
    /**
     * Leading dot ensures only hosts under this domain match; each CDN prefix is prepended to it
     * to form the host.
     */
    private static final String cdnAuthorityPattern = ".images-amazon.com";

    public QuarterdeckImageDownloader(Context context) {
        okHttpDownloader = new OkHttpDownloader(context);
    }

    /**
     * For unit testing only
     */
    QuarterdeckImageDownloader(OkHttpDownloader okHttpDownloader) {
        this.okHttpDownloader = okHttpDownloader;
    }

    @Override
    public Response load(Uri url, boolean localCacheOnly) throws IOException {
        String urlAuthority = url.getAuthority();

        List<Exception> exceptionsThrown = new ArrayList<>();
        Response result;

        // A null list skips CDN switching, while an empty list enters the loop without trying any
        // host and goes straight to the original url.
        if(imageCDNs != null && urlAuthority.endsWith(cdnAuthorityPattern)) {
            Uri.Builder urlBuilder = url.buildUpon();
            for (String cdnPrefix : imageCDNs) {
                try {
                    // The builder is reused, but authority replaces the previous host each round,
                    // so only one CDN prefix is ever applied.
                    Uri urlInSpecificCDN = urlBuilder.authority(cdnPrefix + cdnAuthorityPattern).build();
                    result = okHttpDownloader.load(urlInSpecificCDN, localCacheOnly);
                    // Earlier CDN failures are logged only when a later attempt succeeds.
                    logTransientExceptions(url, exceptionsThrown);
                    return result;

                } catch (Exception e) {
                    exceptionsThrown.add(e);
                }
            }
        } else {
            Log.w(getClass().getSimpleName(), "No CDN switching for " + url);
        }
        // Published on every path that reaches the fallback, including when switching never ran.
        MetricLoggerFactory.getInstance().publishError("Application", "ImageDownloader", "CDNFetchFailed");

        //Try the explicitly specified url - this is the fallback if no CDN attempts were successful.
        result = okHttpDownloader.load(url, localCacheOnly);
        // Runs only if the fallback succeeded.
        logTransientExceptions(url, exceptionsThrown);

        return result;
    }

    private void logTransientExceptions(Uri url, List<Exception> exceptionsThrown) {
        if (!exceptionsThrown.isEmpty()) {
            Exception multipleExceptions = MultipleExceptions.create(exceptionsThrown);
            MetricLoggerFactory.getInstance().publishEvent("Application", "TransientImageLoad", "imageUrl: " + url, multipleExceptions);
        }
    }

    /**
     * Configure the list of Image CDNs to be querried, in order, to fetch images
     * for this image loader.
     *
     * If this method is not invoked, no CDN switching is done.
     *
     * Invoking this method with an empty list will route all requests to the pre-formatted image URL, i.e., no CDN will be consulted.
     *
     * @param imageCDNs
     */
    public void setImageCDNs(List<String> imageCDNs) {
        this.imageCDNs = imageCDNs;
    }
}
