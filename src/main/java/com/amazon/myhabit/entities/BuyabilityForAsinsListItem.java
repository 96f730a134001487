/*
 * Turns a buyability response into a map from item ids to unavailable states. It reads one entry
 * for each requested id, so setmParamAsins must be called before deserializeJSON.
 */
package com.amazon.myhabit.entities;

import android.util.Log;

import com.amazon.myhabit.services.GetBuyabilityForAsins;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyabilityForAsinsListItem implements JSONSerializable{

    private static final String TAG = "BuyabilityForAsinsListItem";

    /**
     * Holds only unavailable items. An id missing from the map was either buyable or failed to
     * parse.
     */
    private HashMap<String, GetBuyabilityForAsins.States> mSoldOutList;

    private List<String>            mParamAsins;

    @Override
    public JSONObject serializeJSON() throws Exception {
        return null;
    }

    @Override
    public void deserializeJSON(JSONObject jsonResponse) throws JSONException {
        // Rebuilt on each call, so results from an earlier response never carry over.
        mSoldOutList = new HashMap<String, GetBuyabilityForAsins.States>();
        for (String currentParam : getmParamAsins()) {
            try {
                // A missing or malformed entry is logged and skipped, so one bad id does not drop
                // the rest.
                JSONObject jsonObject = jsonResponse.getJSONObject(currentParam);
                // The map is keyed by the "asin" value inside the entry, not by the request key.
                String casin = jsonObject.getString("asin");
                JSONObject remainingObject = jsonObject.getJSONObject("stats").getJSONObject("remaining");
                int reservedState = remainingObject.getInt("reserved");
                // A nonzero reserved count means the item can still be bought, so it is left out.
                // With reserved 0, claimed 3 gives IN_MEMBERS_CARTS and claimed 0 gives SOLD_OUT.
                if(reservedState == 0){
                    int claimed = remainingObject.getInt("claimed");
                    //That's the case where members have these items in their cart, so BuyAbility Service couldn't reserve this item. 
                    if(claimed > 0){
                        mSoldOutList.put(casin, GetBuyabilityForAsins.States.IN_MEMBERS_CARTS);
                    }else{
                        mSoldOutList.put(casin, GetBuyabilityForAsins.States.SOLD_OUT);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "fail to build data: " + currentParam, e);
            }

        }
    }

    public HashMap<String, GetBuyabilityForAsins.States> getmSoldOutList() {
        return mSoldOutList;
    }

    public List<String> getmParamAsins() {
        return mParamAsins;
    }

    public void setmParamAsins(List<String> mParamAsins) {
        this.mParamAsins = mParamAsins;
    }

}
