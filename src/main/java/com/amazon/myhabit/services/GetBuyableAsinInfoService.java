/*
 * Fetches buyability details for one ASIN in a sale, as either the child or the parent flavor, and
 * turns the JSON response into ContentValues through BuyableAsinInfoItem. The isChild flag both
 * picks the request flavor and decides what is posted: the content values for a child, null for a
 * parent.
 */
package com.amazon.myhabit.services;

import android.content.ContentValues;

import com.amazon.myhabit.entities.BuyableAsinInfoItem;
import com.amazon.myhabit.exception.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBuyableAsinInfoService extends BaseServiceUsingRawResponse<ContentValues> {
    private static final String TAG = GetBuyableAsinInfoService.class.getSimpleName();
    private String mAsin;
    private String mSaleID;
    private boolean mIsChild;
    private ContentValues mContentValue;

    public GetBuyableAsinInfoService(String pAsin, String pSaleID, boolean isChild) {
        serviceName = ServiceLocator.GetBuyableAsinInfoService;
        mAsin = pAsin;
        mSaleID = pSaleID;
        mIsChild = isChild;
    }

    @Override
    protected void processResult(String rawResponseResult)
            throws JSONException, ServiceException {
        BuyableAsinInfoItem buyableAsinInfoItem = new BuyableAsinInfoItem();
        buyableAsinInfoItem.setmIsChild(mIsChild);
        buyableAsinInfoItem.setmAsin(mAsin);
        buyableAsinInfoItem.deserializeJSON(new JSONObject(rawResponseResult));
        mContentValue = buyableAsinInfoItem.getmContentValue();

        // A missing result is an error for both flavors, even though the parent flavor posts null
        // afterwards.
        if (mContentValue == null) {
            throw new ServiceException("Empty mContentValue");
        }

        if (mIsChild) {
            postResultToUI(mContentValue);
        } else {
            postResultToUI(null);
        }

    }

    @Override
    protected void addParameters() {
        addParameter("asin", mAsin);
        addParameter("saleId", mSaleID);
        // The flavor parameter mirrors mIsChild: "child" when true, "parent" otherwise.
        if (mIsChild) {
            addParameter("flavor", "child");
        } else {
            addParameter("flavor", "parent");
        }
    }

}
