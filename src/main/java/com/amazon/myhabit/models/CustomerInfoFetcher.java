/*
 * Loads the signed-in customer's info through a service call and keeps the latest result in a
 * static field. That field is shared by every instance and by the static shipping check. fetch
 * starts the call only for recognized customers. The listener stores a successful result; on
 * failure it only logs a metric, leaving any earlier result in place.
 */
package com.amazon.myhabit.models;

import android.content.Context;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.pojos.CustomerInfo;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.GetCustomerInfoService;
import com.amazon.myhabit.services.Services;

public class CustomerInfoFetcher {

    /**
     * Null until the first successful fetch; isDomesticShipping reads it.
     */
    public static CustomerInfo customerInfo;

    private BaseService.Listener<CustomerInfo> customerInfoListener = new BaseService.Listener<CustomerInfo>() {
        @Override
        public void onServiceSuccess(String serviceName, Object serviceContext, CustomerInfo serviceResult) {
            customerInfo = serviceResult;
        }

        @Override
        public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
            // Don't track error message
            MetricLoggerFactory.getInstance().addMetric(
                    "E", "Application", MetricType.GetCustomerInfoError.name(), "");
        }

    };

    public void fetch(Context c) {
        if (Services.isRecognizedCustomer(c)) {
            GetCustomerInfoService customerInfoService = new GetCustomerInfoService();
            customerInfoService.setServiceListener(customerInfoListener);
            customerInfoService.run(null, "Application");
        }
    }

    /**
     * Treats an unknown customer as domestic: returns true while customerInfo is null, otherwise
     * defers to the fetched value.
     */
    public static boolean isDomesticShipping() {
        return (customerInfo == null || customerInfo.isDomesticShipping());
    }
}
