/*
 * A placeholder service whose processResult only posts a null result.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.network.HTTPFetcher;

public class NullService extends BaseService<Void>
{
    @Override
    protected void processResult(HTTPFetcher request) throws Exception
    {
        postResultToUI(null);
    }
}
