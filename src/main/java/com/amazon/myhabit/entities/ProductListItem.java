/*
 * Converts product data in two directions: deserializeJSON turns a sale response into one
 * ContentValues row per entry of its asins array, plus size-filter rows, and populateCursor reads
 * one stored row back into fields. The column names deserializeJSON writes match the ones
 * populateCursor reads. Multi-valued columns are packed as delimited text: prices and alternate
 * images with "|", and child ids, sizes and sold-out flags with ":". getChildAsinForSize depends
 * on those ":" lists staying aligned by position. Sold-out, on-hold and blacklist flags come from
 * lookups in ApplicationEx.getCasinsMap() during deserialization.
 */
package com.amazon.myhabit.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.cAsin;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListItem implements JSONSerializable {

    private static final String TAG = "ProductListItem";
    private String shortTitle;
    /**
     * Holds the stored price text split on "|", in the order amount (or amountLow), symbol,
     * display; it stays at its earlier value when the column is null.
     */
    private String [] listPrice;
    /**
     * Uses the same three-part layout as listPrice, taken from the our_price column.
     */
    private String [] ourPrice;
    private String casin;
    private String asin;
    /**
     * Holds child ids joined by ":", index-aligned with sizes and isSoldOut as written by
     * deserializeJSON.
     */
    private String teenagers;
    private String isSoldOut;
    /**
     * Built by populateCursor only when teenagers is non-empty, so it is null for items without
     * child ids.
     */
    private String[] isSoldOutArray;
    private String sizes;
    private String dimensions;
    private String imageUrl;
    private String [] altImageUrl;
    private String isMainSoldOut;
    /**
     * Read from the allreserved column; deserializeJSON also overwrites it while building rows, so
     * after that call it holds the value computed for the last entry processed.
     */
    private String isOnHold;
    private String isTeenagerOnHold;
    private String isTeenagerBlackListed;
    /**
     * Has two sources: populateCursor fills it with the row's sizes, and deserializeJSON replaces
     * it with a filter's values led by a clear-selection label.
     */
    private String [] sizeArray;
    /**
     * Holds one ContentValues per asins entry, replaced on each deserializeJSON call.
     */
    private List<ContentValues> mContentList;
    /**
     * Holds one row per (size value, item index) pair taken from the response filters.
     */
    private List<ContentValues> mFiltersContentList;

    /**
     * Expects a cursor positioned on a row that has every column named here, and returns this so
     * the call can be chained.
     */
    public ProductListItem populateCursor(final Cursor cursor) {
        this.shortTitle = cursor.getString(cursor.getColumnIndex("short_title"));
        if (cursor.getString(cursor.getColumnIndex("list_price")) != null)
            this.listPrice = cursor.getString(cursor.getColumnIndex("list_price")).split("\\|");
        if (cursor.getString(cursor.getColumnIndex("our_price")) !=null)
            this.ourPrice = cursor.getString(cursor.getColumnIndex("our_price")).split("\\|");
        this.casin = cursor.getString(cursor.getColumnIndex("casin"));
        this.asin = cursor.getString(cursor.getColumnIndex("asin"));
        // A null column leaves teenagers at its earlier value instead of clearing it.
        if (cursor.getString(cursor.getColumnIndex("teenagers"))!=null)
            this.teenagers = cursor.getString(cursor.getColumnIndex("teenagers"));
        this.isSoldOut = cursor.getString(cursor.getColumnIndex("issoldout"));
        this.sizes = cursor.getString(cursor.getColumnIndex("size"));
        this.dimensions = cursor.getString(cursor.getColumnIndex("dimension"));
        this.imageUrl = cursor.getString(cursor.getColumnIndex("image"));

        if (cursor.getString(cursor.getColumnIndex("alt_image")) != null)
            this.altImageUrl = cursor.getString(cursor.getColumnIndex("alt_image")).split("\\|");
        this.isMainSoldOut = cursor.getString(cursor.getColumnIndex("teenageritemsoldout"));
        this.isOnHold = cursor.getString(cursor.getColumnIndex("allreserved"));
        this.isTeenagerOnHold = cursor.getString(cursor.getColumnIndex("teenageritemonhold"));
        this.isTeenagerBlackListed = cursor.getString(cursor.getColumnIndex("teenagerblacklisted"));
        // These locals start null, so a row without child ids clears both array fields at the
        // assignments below.
        String [] teensArray = null;
        String [] sizeArray = null;
        String [] isSoldOutArray = null;
        if (!TextUtils.isEmpty(this.teenagers)) {
            if (this.teenagers.contains(":")) {
                teensArray = this.teenagers.split(":");
            } else {
                // A single id with no ":" is wrapped as a one-element array.
                teensArray = new String[1];
                teensArray[0] = this.teenagers;
            }
            // The sold-out and size arrays are built only inside the non-empty teenagers branch.
            if (!TextUtils.isEmpty(this.isSoldOut))
                if (this.isSoldOut.contains(":")) {
                    isSoldOutArray = this.isSoldOut.split(":");
                } else {
                    isSoldOutArray = new String[1];
                    isSoldOutArray[0] = this.isSoldOut;
                }
            if (!TextUtils.isEmpty(this.sizes))
                if (this.sizes.contains(":"))
                    sizeArray = this.sizes.split(":");
                else {
                    sizeArray = new String [1];
                    sizeArray[0] = this.sizes;
                }
        }

        this.sizeArray = sizeArray;
        this.isSoldOutArray = isSoldOutArray;
        return this;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(final String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String [] getListPrice() {
        return listPrice;
    }

    public void setListPrice(final String [] listPrice) {
        this.listPrice = listPrice;
    }

    public String [] getOurPrice() {
        return ourPrice;
    }

    public void setOurPrice(final String [] ourPrice) {
        this.ourPrice = ourPrice;
    }

    public String getCasin() {
        return casin;
    }

    public void setCasin(final String casin) {
        this.casin = casin;
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(final String asin) {
        this.asin = asin;
    }

    public String getTeenagers() {
        return teenagers;
    }

    public void setTeenagers(final String teenagers) {
        this.teenagers = teenagers;
    }

    public String getIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(final String isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    public String getSizes() {
        return sizes;
    }

    public void setSizes(final String sizes) {
        this.sizes = sizes;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(final String dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Never returns null; a missing image gives "".
     */
    public String getImageUrl() {
        return imageUrl != null ? imageUrl : "";
    }

    public String [] getAltImageUrl(){
        return altImageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsMainSoldOut() {
        return isMainSoldOut;
    }

    public void setIsMainSoldOut(final String isMainSoldOut) {
        this.isMainSoldOut = isMainSoldOut;
    }

    public String getIsOnHold() {
        return isOnHold;
    }

    public void setIsOnHold(final String isOnHold) {
        this.isOnHold = isOnHold;
    }

    public String getIsTeenagerOnHold() {
        return isTeenagerOnHold;
    }

    public void setIsTeenagerOnHold(final String isOnHold){
        this.isTeenagerOnHold = isOnHold;
    }

    public String getIsTeenagerBlackListed() {
        return isTeenagerBlackListed;
    }
    public void setIsTeenagerBlackListed(final String isBlackListed) {
        this.isTeenagerBlackListed = isBlackListed;
    }

    @Override
    public JSONObject serializeJSON() throws Exception {
        return null;
    }

    /**
     * Returns true for Integer 1 and uses a Boolean as is; any other number or type gives false,
     * and a missing key makes get throw JSONException.
     */
    public boolean isTeenagerList(final JSONObject jobj) throws JSONException {
        final Object isTeenList = jobj.get("isTeenagerList");
        boolean isTeenagerList = false;
        if (isTeenList instanceof Integer) {
            isTeenagerList = ((Integer) isTeenList).intValue() == 1 ? true : false;
        } else if (isTeenList instanceof Boolean) {
            isTeenagerList = ((Boolean) isTeenList).booleanValue();
        }
        return isTeenagerList;
    }

    @Override
    public void deserializeJSON(final JSONObject jobj) throws JSONException {
        boolean isTeenagerList = isTeenagerList(jobj);
        final String saleId = jobj.getString("saleId");
        final JSONArray jasinsArray = jobj.getJSONArray("asins");
        final int l = jasinsArray.length();
        this.mContentList = new ArrayList<>();
        // Every row carries the sale id and, at the end, its position h in the asins array.
        for (int h = 0; h < l; h++) {
            final ContentValues cValues = new ContentValues();
            final JSONObject jObj = jasinsArray.getJSONObject(h);
            cValues.put("privatesaleid", saleId);
            if (jObj.has("short_title")) {
                final String shortTitle = jObj.getString("short_title");
                cValues.put("short_title", shortTitle);
            }
            if (jObj.has("title")) {
                final String title = jObj.getString("title");
                cValues.put("title", title);
            }
            if (jObj.has("cAsin")) {
                final String cAsin1 = jObj.getString("cAsin");
                cValues.put("casin", cAsin1);
            }
            if (jObj.has("asin")) {
                final String asin = jObj.getString("asin");
                cValues.put("asin", asin);
            }
            // Prefers amount over amountLow, and either branch needs symbol and display; for
            // example amountLow 10, symbol "$", display "$10+" gives "10|$|$10+". With neither
            // amount key, no our_price is written.
            if (jObj.has("ourPrice")) {
                final JSONObject ourPriceObj = jObj.getJSONObject("ourPrice");
                if (ourPriceObj.has("amount")) {
                    final String ourPrice = ourPriceObj.getString("amount") + "|" + ourPriceObj.getString("symbol") + "|" + ourPriceObj.getString("display");
                    cValues.put("our_price", ourPrice);
                } else if (ourPriceObj.has("amountLow")) {
                    final String ourPrice = ourPriceObj.getString("amountLow") + "|" + ourPriceObj.getString("symbol") + "|" + ourPriceObj.getString("display");
                    cValues.put("our_price", ourPrice);
                }
            }
            // An explicit JSON null listPrice is skipped like an absent one.
            if (jObj.has("listPrice") && !jObj.isNull("listPrice")) {
                final JSONObject listPriceObj = jObj.getJSONObject("listPrice");
                if (listPriceObj != null) {
                    if (listPriceObj.has("amount")) {
                        final String listPrice = listPriceObj.getString("amount") + "|" + listPriceObj.getString("symbol") + "|" + listPriceObj.getString("display");
                        cValues.put("list_price", listPrice);
                    } else if (listPriceObj.has("amountLow")) {
                        final String listPrice = listPriceObj.getString("amountLow") + "|" + listPriceObj.getString("symbol") + "|" + listPriceObj.getString("display");
                        cValues.put("list_price", listPrice);
                    }
                }
            }
            if (jObj.has("teenagers")) {
                String teenagerList = "";
                String sizeList = "";
                String isSoldOutList = "";
                // The child breakdown is built only for teenager lists; otherwise the lists stay
                // "" and the fallback below runs.
                if (isTeenagerList) {
                    final JSONObject teenagerObj = jObj.getJSONObject("teenagers");
                    final Iterator<String> teenagerKeys = teenagerObj.keys();
                    if (teenagerKeys != null && teenagerKeys.hasNext()) {
                        while (teenagerKeys.hasNext()) {
                            final String keys = teenagerKeys.next();
                            final JSONObject keyObj = teenagerObj.getJSONObject(keys);
                            final String sizeText = keyObj.optString("size");
                            // Keys without a size are left out of all three lists, so the lists
                            // stay aligned position by position.
                            if (!TextUtils.isEmpty(sizeText)) {
                                boolean flag = false;
                                // A key with no map entry counts as not sold out.
                                if (ApplicationEx.getCasinsMap().get(keys) != null)  {
                                    if (ApplicationEx.getCasinsMap().get(keys).getSoldOut() == 1) {
                                        flag = true;
                                    } else {
                                        flag = false;
                                    }
                                }
                                teenagerList = teenagerList + keys + ":";
                                sizeList = sizeList + sizeText + ":";
                                // Appends the flag as the text "true" or "false".
                                isSoldOutList = isSoldOutList + flag + ":";
                            }
                        }
                        // Drops the trailing ":", for example "a1:a2:" becomes "a1:a2"; Math.max
                        // keeps this at substring(0, 0) when nothing was appended.
                        teenagerList = teenagerList.substring(0, Math.max(0, teenagerList.length() - 1));
                        sizeList = sizeList.substring(0, Math.max(0, sizeList.length() - 1));
                        isSoldOutList = isSoldOutList.substring(0, Math.max(0, isSoldOutList.length() - 1));
                        cValues.put("teenagers", teenagerList);
                        cValues.put("size", sizeList);
                        cValues.put("issoldout", isSoldOutList);
                        //this will store that if all teenagers are sold out for a particular variation
                        boolean mainIsSoldOut = false;
                        // Checks every key, including those skipped for lacking a size; the result
                        // is true only when each one is in the map with soldOut 1, and the first
                        // key that fails breaks out with false.
                        final Iterator<String> teenagersItrSoldOut = teenagerObj.keys();
                        while (teenagersItrSoldOut.hasNext()) {
                            final String keys = teenagersItrSoldOut.next();
                            boolean flag = false;
                            if (ApplicationEx.getCasinsMap().get(keys) != null)  {
                                if (ApplicationEx.getCasinsMap().get(keys).getSoldOut() == 1) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            }
                            if (!flag) {
                                mainIsSoldOut = false;
                                break;
                            } else {
                                mainIsSoldOut = true;
                            }
                        }
                        cValues.put("teenageritemsoldout", mainIsSoldOut);
                        //this will store that if all teenagers are on hold for a particular variation
                        boolean mainIsOnHold = false;
                        // Follows the same all-or-nothing rule as the sold-out loop, using
                        // getAllReserved.
                        final Iterator<String> teenagersItrOnHold = teenagerObj.keys();
                        while (teenagersItrOnHold.hasNext()) {
                            final String keys = teenagersItrOnHold.next();
                            boolean flag = false;
                            if (ApplicationEx.getCasinsMap().get(keys) != null)  {
                                if (ApplicationEx.getCasinsMap().get(keys).getAllReserved() == 1) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            }
                            if (!flag) {
                                mainIsOnHold = false;
                                break;
                            } else {
                                mainIsOnHold = true;
                            }
                        }
                        // Stored as allreserved, this is "true" only when the child ids are
                        // neither all reserved nor all sold out; when all are sold out, for
                        // example, it is "false".
                        isOnHold = Boolean.valueOf(!mainIsOnHold && !mainIsSoldOut).toString();
                        cValues.put("allreserved", isOnHold);
                        cValues.put("teenageritemonhold", mainIsOnHold);
                        //The TRUE state for this flag indicates that all teenagers for this variation
                        //are blacklisted and hence the item should be shown as greyed out.
                        boolean teenagerIsBlackListed = false;
                        // The flag is reset for each key and the loop breaks on the first key that
                        // is not blacklisted, so it ends true only when every key is blacklisted.
                        final Iterator<String> teenagerItrForBlackListed = teenagerObj.keys();
                        while (teenagerItrForBlackListed.hasNext()) {
                            final String keys = teenagerItrForBlackListed.next();
                            teenagerIsBlackListed = false;
                            if (ApplicationEx.getCasinsMap().get(keys) != null)  {
                                if (ApplicationEx.getCasinsMap().get(keys).getBlackListed() == 1) {
                                    teenagerIsBlackListed = true;
                                } else {
                                    teenagerIsBlackListed = false;
                                }
                            }
                            if (!teenagerIsBlackListed) {
                                break;
                            }
                        }
                        cValues.put("teenagerblacklisted", teenagerIsBlackListed);
                    }
                }
                // Runs when no child list was produced, either because this is not a teenager list
                // or because no key had a size, and uses the entry's own cAsin instead. getString
                // throws if cAsin is absent.
                if (TextUtils.isEmpty(teenagerList)) {
                    // With no map entry, allreserved is stored as null and issoldout keeps the
                    // empty text.
                    isOnHold = null;
                    final cAsin data = ApplicationEx.getCasinsMap().get(jObj.getString("cAsin"));
                    if (data != null){
                        isSoldOutList = Boolean.valueOf(data.getSoldOut() == 1).toString();
                        // For example soldOut 0 and allReserved 0 give "true", and any sold-out
                        // entry gives "false".
                        isOnHold = Boolean.valueOf(data.getAllReserved() == 0 && data.getSoldOut() != 1).toString();
                    }
                    cValues.put("issoldout", isSoldOutList);
                    cValues.put("allreserved", isOnHold);
                    if(data!=null){
                        cValues.put("teenageritemsoldout",data.getSoldOut() == 1);
                        // On hold only when fully reserved and not sold out, so a sold-out item
                        // never counts as on hold here.
                        cValues.put("teenageritemonhold",data.getAllReserved() == 1 &&
                                data.getSoldOut() != 1);
                        cValues.put("teenagerblacklisted", data.getBlackListed() == 1);
                    } else {
                        cValues.put("teenageritemsoldout",false);
                        cValues.put("teenageritemonhold",false);
                        cValues.put("teenagerblacklisted",false);
                    }
                }
            }
            if (jObj.has("image")) {
                final String image = jObj.getString("image");
                cValues.put("image", image);
            }
            if(jObj.has("dimensionInfo")) {
                final JSONObject dimObject = jObj.getJSONObject("dimensionInfo");
                if(dimObject!=null) {
                    if (dimObject.has("color_name")){
                        final String colorNum;
                        String sizeNum = "";
                        final JSONObject dimColorObject = dimObject.getJSONObject("color_name");
                        colorNum = dimColorObject.getString("num");
                        if (dimObject.has("size_name")){
                            final JSONObject dimSizeObject = dimObject.getJSONObject("size_name");
                            sizeNum = dimSizeObject.getString("num");
                        }
                        // With no size_name the size part is empty, for example "3:"; a missing
                        // num throws JSONException.
                        final String dimensionInfo = colorNum + ":" + sizeNum;
                        cValues.put("dimension",dimensionInfo);
                    }
                }
            }
            if (jObj.has("altImages")) {
                final JSONArray altImages = jObj.getJSONArray("altImages");
                // An empty array writes no alt_image column.
                if (altImages.length() > 0) {
                    String altImg = "";
                    for (int j = 0; j < altImages.length(); j++) {
                        altImg += altImages.getString(j);
                        altImg += "|";
                    }
                    // Removes the trailing "|" added after the last image.
                    altImg = altImg.substring(0, altImg.length()-1);
                    cValues.put("alt_image", altImg);
                }
            }
            // isNull is also true for an absent key, so items without video are skipped; a
            // non-null value must be an object.
            if (!jObj.isNull("video")) {
                final JSONObject videoObj = jObj.getJSONObject("video");
                if (videoObj.has("url")) {
                    final String commonUrl = videoObj.getString("url");
                    cValues.put("video", commonUrl);
                }
            }
            // Filter rows point back to items through this same position.
            cValues.put("indices", h);
            this.mContentList.add(cValues);
        }
        // build the content values for the size filters
        if (jobj.has("filters")) {
            // Any failure while building filters is logged and swallowed, and rows added before
            // the failure stay in the list.
            try {
                final JSONArray jfiltersArray = jobj.getJSONArray("filters");
                JSONArray jvalueList = null;
                if (jfiltersArray.length() > 0) {
                    // The list is created only for a non-empty filters array; otherwise it keeps
                    // its earlier value, which is null on a new object.
                    this.mFiltersContentList = new ArrayList<ContentValues>();
                    for (int i = 0; i < jfiltersArray.length(); i++) {
                        jvalueList = jfiltersArray.getJSONObject(i).getJSONArray("values");
                        // Rebuilt for each filter with a localized clear-selection label in slot
                        // 0, so values S and M give [label, S, M]; after the loop it holds the
                        // last filter's values.
                        this.sizeArray = new String [jvalueList.length()+1];
                        sizeArray[0] = StringUtil.toSentenceCase(StringUtil.getDisplayString(R.string.clear_current_selection));
                        for (int u = 0; u < jvalueList.length(); u++) {
                            final JSONObject jSizeText = jvalueList.getJSONObject(u);
                            sizeArray[u + 1] = jSizeText.getString("value");
                            final JSONArray indiceList = jvalueList.getJSONObject(u).getJSONArray("indices");
                            // Adds one row per listed index, so a value with indices [0, 2] gives
                            // two rows sharing the same sizetext.
                            for (int j = 0; j < indiceList.length(); j++) {
                                final ContentValues filtersCV = new ContentValues();
                                final String index = indiceList.getString(j);
                                filtersCV.put("privatesaleid", saleId);
                                filtersCV.put("sizetext", sizeArray[u + 1]);
                                filtersCV.put("indices", index);
                                this.mFiltersContentList.add(filtersCV);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "fail to build filters: " + jobj.getJSONArray("filters"), e);
            }
        }
    }

    public String [] getSizeArray() {
        return sizeArray;
    }

    public void setSizeArray(final String [] sizeArray) {
        this.sizeArray = sizeArray;
    }

    public List<ContentValues> getmContentList() {
        return mContentList;
    }

    public List<ContentValues> getmFiltersContentList(){
        return mFiltersContentList;
    }

    public void setmContentList(final List<ContentValues> mContentList) {
        this.mContentList = mContentList;
    }

    public void setmFiltersContentList(final List<ContentValues> mFiltersContentList) {
        this.mFiltersContentList = mFiltersContentList;
    }

    public String [] getIsSoldOutArray() {
        return isSoldOutArray;
    }

    public void setIsSoldOutArray(final String [] isSoldOutArray) {
        this.isSoldOutArray = isSoldOutArray;
    }

    /**
     * Maps a size to the child id at the same position; with sizes "S:M:L", teenagers "a1:a2:a3"
     * and "M" selected, index 1 returns "a2".
     */
    public String getChildAsinForSize(final String sizeSelected){
        // protection against the java.util method indexOf and only return asin if valid
        String asin = null;

        if(sizeSelected != null && sizes != null && teenagers != null) {
            // For example if sizes is "M:L:XL" then get array [M, L, XL]

            final List<String> sizesAsList = Arrays.asList(sizes.split(":")); // List of size values ... [XS, S, M, ...]
            final int selectedAsinIndex = sizesAsList.indexOf(sizeSelected);        // Index of the size value selected.
            final String delim = ":";
            final List<String> childAsins = Arrays.asList(teenagers.split(delim));

            // Returns null when the size is not found (indexOf gives -1) or when there are fewer
            // child ids than sizes.
            if (selectedAsinIndex >= 0 && childAsins.size() > selectedAsinIndex) {
                asin = childAsins.get(selectedAsinIndex);
            }
        }
        return asin;
    }
}
