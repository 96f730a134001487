/*
 * Fetches scheduled content, parses the streamed JSON into a ScheduledContentResponse and posts it
 * to the UI without further processing.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.pojos.ScheduledContentResponse;

import java.io.IOException;
import java.io.InputStream;

public class ScheduledContentService extends BaseServiceWithStreamingFetcher<ScheduledContentResponse> {

    public ScheduledContentService() {
        this.serviceName = ServiceLocator.ScheduledContentService;
    }

    @Override
    public String getMetricType()
    {
        // The metric name comes from a shared table, keyed by the literal string
        // ScheduledContentService.
        return ServiceLocator.serviceErrorMetricName.get("ScheduledContentService");
    }

    @Override
    protected void processResult(InputStream is, int maxAgeSeconds) throws IOException, ServiceException {
        postResultToUI(JsonToaster.INSTANCE.parse(is, ScheduledContentResponse.class));
    }
}
