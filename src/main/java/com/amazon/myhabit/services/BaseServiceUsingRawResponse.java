/*
 * Gives subclasses the whole response body as a String by passing the fetcher's response string to
 * the String overload of processResult.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.network.HTTPFetcher;

import org.json.JSONException;

public abstract class BaseServiceUsingRawResponse<TResult> extends BaseService<TResult> {
	@Override
	protected final void processResult(HTTPFetcher request) throws Exception {
		processResult(request.getResponseString());
	}
	
	protected abstract void processResult(String resultContent) throws JSONException, Exception;
}
