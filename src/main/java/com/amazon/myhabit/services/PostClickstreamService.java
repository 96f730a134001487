/*
 * Records a page view by POSTing clickstream parameters for a page type and its context, such as
 * department, sale, product, search query and list position. Each instance captures its reftag, a
 * fresh requestId promise and a JSON snapshot of the metric counters when it is built.
 * getParameters turns the fields into name-value pairs, and processResult reads the rid from the
 * JSON reply and posts it. The listener set in the constructor then resolves or rejects the
 * promise. The factory methods fix the page type and leave the unused fields null.
 */
package com.amazon.myhabit.services;

import android.text.TextUtils;

import com.amazon.myhabit.concurrency.promises.ManuallyManagedPromise;
import com.amazon.myhabit.concurrency.promises.Promise;
import com.amazon.myhabit.logging.Reftags;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.network.HTTPFetcher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostClickstreamService extends BaseService<String> {

    /**
     * Values sent as the page parameter, chosen by the factory methods.
     */
    public static final String MOBILE_GATEWAY_PAGE_TYPE = "mg";
    public static final String MOBILE_PRODUCT_DETAIL_PAGE_TYPE = "md";
    public static final String MOBILE_SALE_PAGE_TYPE = "mb";
    public static final String MOBILE_SEARCH_PAGE_TYPE = "ms";

    private final static String TAG = "ClickstreamService";

    private String pageType;
    private DepartmentKey departmentKey;
    private String subPageType;
    private String saleId;
    private String asin;
    private String casin;
    private String saleIds;
    private boolean wasRecommended;
    private String reftag;
    private String qid;
    private Integer itemPosition;
    private String counters;
    /**
     * Shared by all instances and read when parameters are built, so a tag set after an instance
     * is created is still sent with it.
     */
    private static volatile String associateTag = null;
    /**
     * Resolved with the server's request id on success and rejected with null on failure, so
     * waiters learn the outcome either way.
     */
    private ManuallyManagedPromise<String, Void> requestId;

    private static final String ITEM_SEARCH_QUERY_QID_PARAMETER_KEY = "qid";
    private static final String ITEM_POSITION_IN_BROWSE_RESULTS_PARAMETER_KEY = "sIndex";

    public PostClickstreamService(String pageType, DepartmentKey departmentKey, String subPageType, String saleId,
            String asin, String casin, String saleIds, boolean wasRecommended, String reftag, String qid, Integer itemPosition) {
        this.serviceName = ServiceLocator.ClickStreamService;
        this.pageType = pageType;
        this.departmentKey = departmentKey;
        this.subPageType = subPageType;
        this.saleId = saleId;
        this.asin = asin;
        this.casin = casin;
        this.saleIds = saleIds;
        this.wasRecommended = wasRecommended;
        String reftagForPrevEvent = Reftags.getReftagFromPreviousEventIfAny();
        // the reftag from the previous event, if any, takes precedence over the given one
        this.reftag = !TextUtils.isEmpty(reftagForPrevEvent) ? reftagForPrevEvent : reftag;
        this.qid = qid;
        this.itemPosition = itemPosition;
        this.requestId = new ManuallyManagedPromise<String, Void>();
        // The counters are read and reset here, when the service is constructed, not when the
        // request is sent, so the snapshot belongs to this instance.
        this.counters = new Gson().toJson(MetricLoggerFactory.getInstance().getAndResetCounters());
        this.setServiceListener(new Listener<String>() {

            @Override
            public void onServiceSuccess(String serviceName, Object serviceContext, String result) {
                // If posting the clickstream is success, this promise will be resolved with the
                // request id returned by the server. Otherwise, it will just be rejected.
                requestId.resolveWith(result);
            }

            @Override
            public void onServiceFailed(String serviceName, Object serviceContext, Exception exception) {
                // The promise gets no reason; the exception is not passed on.
                requestId.rejectWith(null);
            }
        });
    }

    public static PostClickstreamService forDetailPage(DepartmentKey departmentKey, String subPageType, String saleId,
            String asin, String casin) {
        return new PostClickstreamService(MOBILE_PRODUCT_DETAIL_PAGE_TYPE, departmentKey, subPageType, saleId, asin, casin, null, false, null, null, null);
    }

    /**
     * itemPosition is a primitive here, so detail pages opened from browse results always send
     * sIndex.
     */
    public static PostClickstreamService forDetailPageFromBrowseResult(DepartmentKey departmentKey, String subPageType, String saleId,
                                                                       String asin, String casin, String reftag, String qid, int itemPosition) {
        return new PostClickstreamService(MOBILE_PRODUCT_DETAIL_PAGE_TYPE, departmentKey, subPageType, saleId, asin, casin,
                null, false, reftag, qid, itemPosition);
    }

    public static PostClickstreamService forSaleList(DepartmentKey departmentKey, String subPageType, String saleIds) {
        return new PostClickstreamService(MOBILE_GATEWAY_PAGE_TYPE, departmentKey, subPageType, null, null, null, saleIds, false, null, null, null);
    }

    public static PostClickstreamService forSale(DepartmentKey departmentKey, String saleId, boolean wasRecommended) {
        return new PostClickstreamService(MOBILE_SALE_PAGE_TYPE, departmentKey, null, saleId, null, null, null, wasRecommended, null, null, null);
    }

    public static PostClickstreamService forSaleWithReftag(DepartmentKey departmentKey, String saleId, boolean wasRecommended, String reftag) {
        return new PostClickstreamService(MOBILE_SALE_PAGE_TYPE, departmentKey, null, saleId, null, null, null, wasRecommended, reftag, null, null);
    }

    public static PostClickstreamService forSearchPage(DepartmentKey departmentKey, String pageSubType, String reftag) {
        return new PostClickstreamService(MOBILE_SEARCH_PAGE_TYPE, departmentKey, pageSubType, null, null, null, null, false, reftag, null, null);
    }

    @Override
    protected String getServicePath() {
        // Appends the reftag resolved in the constructor to the base path when there is one; the
        // path format is left to Reftags.
        return Reftags.addOptionalReftagToPath(super.getServicePath(), reftag);
    }

    @Override
    protected HTTPFetcher.RequestMethod getRequestHTTPMethod() {
        return HTTPFetcher.RequestMethod.POST;
    }

    @Override
    protected List<NameValuePair> getParameters() {

        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Example: forSale with sale id 123 and wasRecommended true sends page=mb, dept if a
        // department is given, sale=123, counters, rec=1, and tag once an associate tag has been
        // set.
        addParameterIfNonNull(parameters, "page", pageType);
        addParameterIfNonNull(parameters, "subpage", subPageType);

        if (departmentKey != null) {
            parameters.add(new BasicNameValuePair("dept", departmentKey.getTextualRepresentation()));
        }
        addParameterIfNonNull(parameters, "sale", saleId);
        addParameterIfNonNull(parameters, "asin", asin);
        addParameterIfNonNull(parameters, "cAsin", casin);
        addParameterIfNonNull(parameters, "si", saleIds);
        addParameterIfNonNull(parameters, ITEM_SEARCH_QUERY_QID_PARAMETER_KEY, qid);
        addParameterIfNonNull(parameters, "counters", counters);

        // add item position parameter, the position of the item in the browse results.
        // it is only set for detail pages opened from browse results.
        if (itemPosition != null) {
            // The check is only for null, so a position of 0 is still sent as sIndex=0.
            parameters.add(new BasicNameValuePair(ITEM_POSITION_IN_BROWSE_RESULTS_PARAMETER_KEY,
                    String.valueOf(itemPosition)));
        }
        // rec is present only when true; false is signalled by leaving it out.
        if (wasRecommended) {
            parameters.add(new BasicNameValuePair("rec", "1"));
        }
        addParameterIfNonNull(parameters, "tag", associateTag);

        return parameters;
    }

    private void addParameterIfNonNull(List<NameValuePair> parameters, String parameterName, String parameterValue) {
        // Skips empty strings as well as null, so an empty value never produces a name with no
        // value.
        if (!TextUtils.isEmpty(parameterValue)) {
            parameters.add(new BasicNameValuePair(parameterName, parameterValue));
        }
    }

    @Override
    protected void processResult(HTTPFetcher request) throws Exception {
        // The reply must be a JSON object with a string rid; if rid is missing, getString throws
        // JSONException and processResult fails.
        JSONObject responseObject = new JSONObject(request.getResponseString());
        String requestId = responseObject.getString("rid");
        postResultToUI(requestId);
    }

    /** @see #requestId */
    public Promise<String, Void> getRequestId() {
        // The same promise for the life of the instance; the listener settles it once the post
        // finishes.
        return requestId;
    }

    /**
     * Affects the next parameter build of every instance, including ones already created.
     */
    public static void setAssociateTag(String associateTag) {
        PostClickstreamService.associateTag = associateTag;
    }
}
