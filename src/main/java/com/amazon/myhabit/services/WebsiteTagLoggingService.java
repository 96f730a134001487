package com.amazon.myhabit.services;

import com.amazon.myhabit.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A simple service for calling a URL without performing any parsing of the result.
 *
 */
public class WebsiteTagLoggingService extends BaseServiceWithStreamingFetcher<Object> {

    private String tag;

    public WebsiteTagLoggingService(final String tag) {
        // Reuses the GetTimeService identifier, so requests go to the time path and carry no
        // mapped error metric.
        serviceName = ServiceLocator.GetTimeService;
        this.tag = tag;
    }

    @Override
    protected void addParameters() {
        try {
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(tag), "UTF-8");
            for (NameValuePair nameValuePair : params) {
                addParameter(nameValuePair.getName(), nameValuePair.getValue());
            }
        } catch (URISyntaxException e) {
            //do nothing -- okay to ignore this since we are just trying to log a tag
        }
    }

    @Override
    protected void processResult(final InputStream inputStream, final int cacheMaxAgeInSeconds)
            throws IOException, ServiceException {
        //do nothing - we don't care about the response
    }
}
