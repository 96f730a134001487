/*
 * Requests a customer token for an asin and sale id, sent as request parameters, and posts the
 * token parsed from the streamed JSON reply to the UI. Callers use noThrowNew, which turns a
 * construction failure, such as either argument being null, into a NullService.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.Token;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.validation.ArgumentsValidator;

import java.io.IOException;
import java.io.InputStream;

public class GetTokenForCustomer extends BaseServiceWithStreamingFetcher<Token> {

    /**
     * Matches the reply's JSON shape, with the token under a top-level token key.
     */
    private static class APIResult {
        public Token token;
    }

    private String asin;
    private String saleId;

    private GetTokenForCustomer(String asin, String saleId) {
        ArgumentsValidator.areNotNull("asin", asin, "saleId", saleId);
        this.asin = asin;
        this.saleId = saleId;
        serviceName = ServiceLocator.GetTokenForCustomerService;

    }

    @Override
    protected void processResult(InputStream is, int maxAgeSeconds) throws IOException {
        final APIResult apiResult = JsonToaster.INSTANCE.parse(is, APIResult.class);
        postResultToUI(apiResult.token);
    }

    @Override
    protected void addParameters() {
        this.addParameter("asin", asin);
        this.addParameter("saleId", saleId);
    }

    public static BaseService noThrowNew(String casinId, String saleId) {
        try {
            return new GetTokenForCustomer(casinId, saleId);
        } catch (final Exception exception) {
            // The exception is reported rather than thrown, and the caller still gets a service it
            // can run.
            ApplicationEx.getCurrent().shouldNotHappen("Getting a token for the customer for asin: %s and saleid: %s failed because: %s",
                    casinId, saleId, exception.getMessage());
            return new NullService();
        }
    }

}
