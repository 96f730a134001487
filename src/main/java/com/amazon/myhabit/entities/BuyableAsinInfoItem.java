/*
 * Flattens one item's availability response into a single ContentValues by walking the nested
 * objects recursively. Known wrapper keys (buyableAsin, the item's own id, stats, remaining,
 * fastTrackInfo) are descended into, and their fields are merged into one flat map. When the item
 * is not a child, an appActionToken is also saved to default shared preferences. mAsin and
 * mIsChild must be set before deserializeJSON, because parsing reads both.
 */
package com.amazon.myhabit.entities;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.amazon.myhabit.ApplicationEx;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyableAsinInfoItem implements JSONSerializable {

    private String        mAsin;

    private boolean       mIsChild;

    private ContentValues mContentValue;

    @Override
    public JSONObject serializeJSON() throws Exception {
        return null;
    }

    @Override
    public void deserializeJSON(JSONObject jsonObject) throws JSONException {
        // Null when the top-level object has an "errorCode" key.
        mContentValue = parseobject(jsonObject);
    }

    private ContentValues parseobject(JSONObject pObject) throws JSONException {

        // Checked at every level, so an error at the top makes the whole result null.
        if (pObject.has("errorCode")) {
            return null;
        }
        ContentValues contentValue = new ContentValues();

        if (pObject.has("appAction")) {
            contentValue.put("appAction", pObject.getString("appAction"));
        }
        if (pObject.has("appActionToken")) {
            contentValue.put("appActionToken", pObject.getString("appActionToken"));
            // mIsChild is a field, so this branch applies at every nesting depth. For a non-child
            // item, the first object that holds a token ends the parse with just appAction and the
            // token, and any other keys in that object are skipped.
            if (!mIsChild) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ApplicationEx
                        .getAppContext());
                Editor edit = pref.edit();
                edit.putString(ApplicationEx.APP_ACTION_TOKEN, pObject.getString("appActionToken"));
                // commit() writes synchronously, so the token is stored before parsing continues.
                edit.commit();
                return contentValue;
            }

        }
        if (pObject.has("buyableAsin")) {
            ContentValues itemValues = parseobject(pObject.getJSONObject("buyableAsin"));
            // Nested fields are merged into the same map, and a later key overwrites an earlier
            // one with the same name. For example,
            // {"buyableAsin":{"stats":{"remaining":{"claimed":2,"reserved":0}}}} gives claimed=2
            // and reserved=0 at the top level.
            contentValue.putAll(itemValues);
        }
        // The item's own id is used as a key, and the id itself is also recorded under "casin".
        if (pObject.has(mAsin)) {
            contentValue.put("casin", mAsin);
            ContentValues itemValues = parseobject(pObject.getJSONObject(mAsin));
            contentValue.putAll(itemValues);
        }
        if (pObject.has("stats")) {
            ContentValues itemValues = parseobject(pObject.getJSONObject("stats"));
            contentValue.putAll(itemValues);
        }
        if (pObject.has("remaining")) {
            ContentValues itemValues = parseobject(pObject.getJSONObject("remaining"));
            contentValue.putAll(itemValues);
        }

        if (pObject.has("waitlist")) {
            contentValue.put("waitlist", pObject.getInt("waitlist"));
        }
        if (pObject.has("claimed")) {
            contentValue.put("claimed", pObject.getInt("claimed"));
        }
        if (pObject.has("reserved")) {
            contentValue.put("reserved", pObject.getInt("reserved"));
        }

        if (pObject.has("isBlacklisted")) {
            contentValue.put("isBlacklisted", pObject.getBoolean("isBlacklisted"));
        }

        if (pObject.has("fastTrackInfo")) {
            ContentValues itemValues = parseobject(pObject.getJSONObject("fastTrackInfo"));
            contentValue.putAll(itemValues);
        }

        // Kept as a string, even though it is a number of milliseconds, because getString converts
        // the value.
        if (pObject.has("millisecondsToCutOff")) {
            contentValue.put("millisecondsToCutOff", pObject.getString("millisecondsToCutOff"));
        }
        if (pObject.has("shipOptionKey")) {
            contentValue.put("shipOptionKey", pObject.getString("shipOptionKey"));
        }

        if (pObject.has("deliveryEndDate")) {
            contentValue.put("deliveryEndDate", pObject.getString("deliveryEndDate"));
        }
        return contentValue;

    }

    public ContentValues getmContentValue() {
        return mContentValue;
    }

    public void setmContentValue(ContentValues mContentValue) {
        this.mContentValue = mContentValue;
    }

    public boolean ismIsChild() {
        return mIsChild;
    }

    public void setmIsChild(boolean mIsChild) {
        this.mIsChild = mIsChild;
    }

    public String getmAsin() {
        return mAsin;
    }

    public void setmAsin(String mAsin) {
        this.mAsin = mAsin;
    }
}
