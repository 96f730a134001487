/*
 * Fetches the cart and posts the parsed Response, which holds an app action, its token and a list
 * of cart tokens, to the UI unchanged.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GetCartService extends BaseServiceWithStreamingFetcher<GetCartService.Response> {

    public GetCartService() {
        serviceName = ServiceLocator.GetCartService;
    }

    @Override
    protected void processResult(InputStream inputStream, int contentLength)
        throws IOException, ServiceException {

        Response response = JsonToaster.INSTANCE.parse(inputStream, Response.class);

        postResultToUI(response);
    }

    @Override
    protected void addParameters() {
        // A millisecond timestamp under "_" makes successive request URLs differ from one another.
        addParameter("_", "" + System.currentTimeMillis());
        addParameter("flavor", "mobile");
    }
    
    /**
     * Public fields give the shape that JsonToaster fills from the response body.
     */
    public static class Response {
        public String appAction;
        public String appActionToken;
        public List<CartToken> tokens;
    }
}
