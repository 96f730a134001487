/*
 * Sends one cart change for a product over HTTPS and posts the resulting cart token to the UI. The
 * Operation chosen at construction decides the state that is sent, whether the quantity delta is
 * applied, and which error metric name is used. A browse-results origin adds search-position
 * details to an add. The JSON response wraps the token in an object, and its token field is
 * unwrapped before posting.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.activity.productdetail.DiscoveredInBrowseResults;
import com.amazon.myhabit.activity.productdetail.DiscoveryMethod;
import com.amazon.myhabit.entities.Product;
import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;

import java.io.IOException;
import java.io.InputStream;

public class UpdateCartService extends BaseServiceWithStreamingFetcher<CartToken> {

    public enum Operation {
        AddToCart,
        UpdateQuantity, AddToWaitList,
    }

    private static final String DISCOVERY_METHOD_PARAMETER_KEY = "discovery";
    private static final String ITEM_SEARCH_QUERY_QID_PARAMETER_KEY = "qid";
    private static final String ITEM_POSITION_IN_BROWSE_RESULTS_PARAMETER_KEY = "searchIndex";
    private static final String BROWSE_DISCOVERY_METHOD_PARAMETER_VALUE = "browse";

    /**
     * Added to the current units only for UpdateQuantity. The two-argument constructor and the
     * origin-taking constructor set it to -1.
     */
    private int mDeltaQuantity;
    private Product mProductToUpdate;
    private Operation operationType;
    /**
     * Null unless the origin constructor is used; when it is null, addParameters sends no browse
     * details.
     */
    private DiscoveryMethod productOrigin;

    public UpdateCartService(final Product pProduct, final Operation pOperationType) {
        // The default delta is -1, so UpdateQuantity through this constructor lowers the quantity
        // by one.
        this(pProduct, pOperationType, -1);
    }

    public UpdateCartService(final Product pProduct, final Operation pOperationType,
            final int pDelta) {
        serviceName = ServiceLocator.UpdateCartService;
        this.operationType = pOperationType;
        mProductToUpdate = pProduct;
        mDeltaQuantity = pDelta;
    }

    @Override
    protected boolean shouldUseHttps() {
        return true;
    }

    /**
     * @param product
     *         - Product to add to cart
     * @param operationType
     *         - the cart operation to perform
     * @param productOrigin
     */
    public UpdateCartService(final Product product, final Operation operationType, final
    DiscoveryMethod productOrigin) {
        // Delegates first, so the delta is -1 here as well, then records the origin.
        this(product, operationType);
        this.productOrigin = productOrigin;
    }

    @Override
    public void addParameters() {
        // operationType must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (operationType) {
            case AddToCart:
                addParameter(Services.Parameters.STATE, "RESERVED");
                // instanceof is false for null, so only an origin of this type adds qid and
                // searchIndex.
                if (productOrigin instanceof DiscoveredInBrowseResults) {
                    DiscoveredInBrowseResults browseResult = (DiscoveredInBrowseResults) productOrigin;
                    addParameter(ITEM_SEARCH_QUERY_QID_PARAMETER_KEY, browseResult.getQid());
                    addParameter(ITEM_POSITION_IN_BROWSE_RESULTS_PARAMETER_KEY,
                            String.valueOf(browseResult.getItemPositionIncludingDuplicates()));
                    // discovery=browse is added only when the browse target is a department
                    // category; other browse targets still send qid and searchIndex.
                    if (browseResult.getBrowsingTarget().isBrowsingDepartmentCategory()) {
                        addParameter(DISCOVERY_METHOD_PARAMETER_KEY, BROWSE_DISCOVERY_METHOD_PARAMETER_VALUE);
                    }
                }
                break;
            case UpdateQuantity:
                // Resends the product's own state, so the quantity change keeps whatever state the
                // item already has.
                addParameter(Services.Parameters.STATE, mProductToUpdate.getState());
                break;
            case AddToWaitList:
                addParameter(Services.Parameters.STATE, "WAITLISTED");
                break;
        }

        addParameter(Services.Parameters.ASIN, mProductToUpdate.getBuyableAsin());
        addParameter(Services.Parameters.PRIVATESALEID, mProductToUpdate.getPrivateSaleID());
        // Units 2 with delta -1 sends "1", and with delta +1 sends "3". The other operations send
        // the current units unchanged and ignore the delta.
        if (operationType == Operation.UpdateQuantity) {
            addParameter(Services.Parameters.UNITS,
                    "" + (mProductToUpdate.getUnits() + mDeltaQuantity));
        } else {
            addParameter(Services.Parameters.UNITS, "" + mProductToUpdate.getUnits());
        }
    }

    // The REST webservice surrounds the token with an object called token
    private static class ResultJson {
        CartToken token;
    }

    @Override
    protected void processResult(final InputStream inputStream, final int cacheMaxAgeInSeconds) throws IOException, ServiceException {
        // Parsed into the wrapper type so that only the inner token reaches postResultToUI.
        ResultJson result = JsonToaster.INSTANCE.parse(inputStream, ResultJson.class);
        postResultToUI(result.token);
    }

    @Override
    protected String getMetricType() {
        String metricType;
        switch (operationType) {
            case AddToCart:
                metricType = "CartAddError";
                break;
            case UpdateQuantity:
                metricType = "CartUpdateQuantityError";
                break;
            case AddToWaitList:
                metricType = "CartAddToWaitlistError";
                break;
            // Reached only by an Operation value that has no case above, such as one added to the
            // enum later.
            default:
                metricType = "UnkownCartOperationError";
        }

        return metricType;
    }
}
