/*
 * Fetches the customer's info and posts it to the UI, unwrapped from the response's top-level
 * object.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.pojos.CustomerInfo;

import java.io.IOException;
import java.io.InputStream;

public class GetCustomerInfoService extends BaseServiceWithStreamingFetcher<CustomerInfo> {

    public GetCustomerInfoService() {
        serviceName = ServiceLocator.GetCustomerInfoService;
    }

    @Override
    protected void processResult(InputStream is, int contentSize) throws IOException {
        CustomerInfoWrapper custInfo = JsonToaster.INSTANCE.parse(is, CustomerInfoWrapper.class);
        postResultToUI(custInfo.customerInfo);
    }

    /**
     * Mirrors the response shape: the info sits under a customerInfo key, and only that inner
     * object is passed on.
     */
    private class CustomerInfoWrapper {
        CustomerInfo customerInfo;
    }
}
