/*
 * Wraps a video URL as a service that is fetched through a VideoFetcher and whose result is the
 * same URL, posted back unchanged, with the position passed by the caller kept in the service
 * context.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.network.HTTPFetcher;
import com.amazon.myhabit.network.VideoFetcher;

import java.util.HashMap;
import java.util.Map;

public final class GetVideoService extends BaseService<String> {

    private final String videoURL;

    private GetVideoService(String videoURL) {
        this.serviceName = ServiceLocator.GetVideoService;
        this.videoURL = videoURL;
    }

    @Override
    protected void processResult(HTTPFetcher request) throws ServiceException {
        this.postResultToUI(videoURL);
    }

    /** Uses a {@link VideoFetcher} for the video URL */
    @Override
    protected VideoFetcher createFetcher(String serviceURL) {
        return new VideoFetcher(serviceURL);
    }

    @Override
    protected String getServiceURL() {
        return videoURL;
    }

    /**
     * The only way to build one, since the constructor is private; the position is stored under
     * the key position so it travels with the service context.
     */
    public static GetVideoService createGetVideoService(String videoURL, int position) {
        GetVideoService service = new GetVideoService(videoURL);
        Map<String, Object> serviceContext = new HashMap<String, Object>();
        serviceContext.put("position", position);
        service.setServiceContext(serviceContext);
        return service;
    }
}
