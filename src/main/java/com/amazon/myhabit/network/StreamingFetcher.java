/*
 * Hands the response body to the caller as an open stream through getInputStream instead of
 * reading it into a string; the caller owns that stream and closes it.
 */
package com.amazon.myhabit.network;

import org.apache.http.HttpEntity;

/**
 * Grab streams from specified url. 
 */
public class StreamingFetcher extends HTTPFetcher {

    public StreamingFetcher(final String url) {
        super(url);
    }

    @Override
    void processResponse(final HttpEntity entity) throws Exception {
        if (entity != null) {
            inputStream = entity.getContent();
        }
    }

}
