/*
 * Makes every subclass use a StreamingFetcher and read the response as a stream, together with its
 * max age in seconds. The stream is closed afterwards even when processing throws.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.network.HTTPFetcher;
import com.amazon.myhabit.network.StreamingFetcher;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseServiceWithStreamingFetcher<TResult> extends BaseService<TResult> {
	@Override
	protected final StreamingFetcher createFetcher(String serviceURL) {
		return new StreamingFetcher(serviceURL);
	}

	@Override
	final protected void processResult(HTTPFetcher request) throws IOException, ServiceException {
		InputStream in = request.getInputStream();
		try {
			processResult(in, request.getMaxAgeSeconds());
		} finally {
			in.close();
		}
	}
	
	protected abstract void processResult(InputStream in, int maxAgeSeconds) throws IOException, ServiceException;
}
