/*
 * Fetches a product list, stores its products and filters in the app's content provider, and posts
 * the deserialized ProductListItem to the UI. parseJSON is static and is also called by
 * GetProductListAndSaleInfo, so both paths write the same rows.
 */
package com.amazon.myhabit.services;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.entities.ProductListItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductListService extends GetProductListServiceBase<ProductListItem> {

    public GetProductListService(String url) {
        super(url);
    }

    /**
     * Database writes finish before this returns, so a caller gets an item whose rows are already
     * inserted.
     */
    public static ProductListItem parseJSON(final JSONObject jsonObject) throws JSONException {
        ProductListItem productItem = new ProductListItem();
        productItem.deserializeJSON(jsonObject);
        List<ContentValues> mContentList = productItem.getmContentList();
        List<ContentValues> mFiltersContentList = productItem.getmFiltersContentList();
        final ContentResolver mResolve = ApplicationEx.getAppContext().getContentResolver();
        mResolve.bulkInsert(DataProvider.Products.CONTENT_URI, mContentList.toArray(new ContentValues[mContentList.size()]));
        // Products are inserted every time, but filters only when the list is non-null and
        // non-empty.
        if (mFiltersContentList != null && mFiltersContentList.size() > 0) {
            mResolve.bulkInsert(DataProvider.Filters.CONTENT_URI, mFiltersContentList.toArray(new ContentValues[mFiltersContentList.size()]));
        }
        return productItem;
    }

    @Override
    protected void processJSON(JSONObject jsonObject) throws JSONException {
        postResultToUI(parseJSON(jsonObject));
    }

}
