/*
 * Models one product as a plain bean that can be filled from a cart token, a database cursor row
 * or a search result item, then written out as JSON or passed through a Parcel. Each source sets
 * only some fields and leaves the rest at their Java defaults, so a getter may return null or
 * zero. Cursor rows carry prices as one pipe-separated string and sizes as one comma-separated
 * string, which parsePrice and parseColorSize split apart. Parceling carries only the title and
 * brand.
 */
package com.amazon.myhabit.entities;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.myhabit.entities.json.cart.CartToken;
import com.amazon.myhabit.pojos.ResultItemMobile;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a data entity that models a product bean.
 */
@Deprecated
public class Product implements Parcelable, JSONSerializable {
    private String privateSaleID;
    private int maxAllowed;
    private String expires;
    private String parentAsin;
    private int waitList;
    private String state;
    private String buyableAsin;
    private int units;
    private String title;
    private String thumbnail;
    private String brand;
    private Price listPrice;
    private Price ourPrice;
    private String returnPolicy;
    private String intlShippable;
    private String shipSpeed;
    private boolean dropShip;
    /**
     * Color is set only through setColor; size is filled from a cursor row, from JSON or through
     * setSize.
     */
    private String[] color;
    private String[] size;
    private String variationData;

    // Constructors
    // ----------------------------------------------------------------------------------
    public Product() {
    }

    /**
     * Copies only the state, buyable ASIN, sale id and unit count from the token; prices, title
     * and the rest stay unset.
     */
    public static Product fromCartToken(CartToken t) {

        Product p = new Product();
        p.setState(t.getState());
        p.setBuyableAsin(t.getBuyableAsin());
        p.setPrivateSaleID(t.getPrivateSaleID());
        p.setUnits(t.getUnits());
        return p;
    }

    public Product(Cursor cursor, int position) {

        // A negative position reads whichever row the cursor is already on; any other position is
        // moved to first.
        if (position > -1) {
            cursor.moveToPosition(position);
        }
        // getColumnIndex returns -1 for a column the cursor lacks, and reading that index fails,
        // so the query must include all eight columns read here.
        this.privateSaleID = cursor.getString(cursor.getColumnIndex("privatesaleid"));
        this.parentAsin = cursor.getString(cursor.getColumnIndex("asin"));
        this.buyableAsin = cursor.getString(cursor.getColumnIndex("casin"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.thumbnail = cursor.getString(cursor.getColumnIndex("image"));
        this.listPrice = this.parsePrice(cursor.getString(cursor.getColumnIndex("list_price")));
        this.ourPrice = this.parsePrice(cursor.getString(cursor.getColumnIndex("our_price")));
        // Only size is read from the row; color stays null.
        this.size = this.parseColorSize(cursor.getString(cursor.getColumnIndex("size")));
    }

    /**
     * Constructor to convert a {@link ResultItemMobile} into a {@link Product}.
     */
    public Product(ResultItemMobile rim) {
        this.privateSaleID = rim.getSaleID();
        this.parentAsin = rim.getParentAsin();
        this.buyableAsin = rim.getAsin();
        this.title = rim.getProductTitle();
        this.thumbnail = rim.getMainImage();
        // The item supplies only display strings, so amount and symbol are null here, whereas the
        // cursor path gives empty strings for a null price.
        this.listPrice = new Price(null, null, rim.getDisplayListPrice());
        this.ourPrice = new Price(null, null, rim.getDisplayOurPrice());
    }

    @Override
    public JSONObject serializeJSON() throws Exception {
        // Prices, the drop-ship flag and variation data are not written, and title and size go
        // under "productTitle" and "productSize". As with the arrays, org.json's put removes the
        // key for any null string field, so null fields are absent rather than JSON null.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("privateSaleID", this.privateSaleID);
        jsonObject.put("maxAllowed", this.maxAllowed);
        jsonObject.put("expires", this.expires);
        jsonObject.put("shipSpeed", this.shipSpeed);
        jsonObject.put("parentAsin", this.parentAsin);
        jsonObject.put("waitList", this.waitList);
        jsonObject.put("state", this.state);
        jsonObject.put("buyableAsin", this.buyableAsin);
        jsonObject.put("units", this.units);
        jsonObject.put("productTitle", this.title);
        jsonObject.put("thumbnail", this.thumbnail);
        jsonObject.put("brand", this.brand);
        jsonObject.put("returnPolicy", this.returnPolicy);
        jsonObject.put("intlShippable", this.intlShippable);
        // The color and size arrays are wrapped as JSON arrays; a null array leaves its key out.
        jsonObject.put("color", this.color == null ? null : new JSONArray(Arrays.asList(this.color)));
        jsonObject.put("productSize", this.size == null ? null : new JSONArray(Arrays.asList(this.size)));
        return jsonObject;

    }

    @Override
    public void deserializeJSON(JSONObject jsonObject) throws Exception {
        // Reads only the title and sizes, and both keys are required. Each size element must be an
        // object holding "size_text": [{"size_text":"S"},{"size_text":"M"}] gives {"S","M"}.
        this.title = jsonObject.getString("productTitle");
        JSONArray sizeArray = jsonObject.getJSONArray("productSize");
        this.size = new String[sizeArray.length()];
        for (int j = 0; j < sizeArray.length(); j++) {
            JSONObject sizeJson = sizeArray.getJSONObject(j);
            this.size[j] = sizeJson.getString("size_text");
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor below. Only title
        // and brand survive a round trip; every other field comes back null, zero or false.
        out.writeString(this.title);
        out.writeString(this.brand);

    }

    private Product(Parcel in) {
        // Reads in the same order writeToParcel wrote.
        this.title = in.readString();
        this.brand = in.readString();
    }

    /**
     * Parcelable requires this creator so Android can rebuild Product instances and arrays of
     * them.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    // accessors
    public String[] getSize() {
        return this.size;
    }

    public void setSize(String[] size) {
        this.size = size;
    }

    public Price getListPrice() {
        return this.listPrice;
    }

    public void setListPrice(Price listPrice) {
        this.listPrice = listPrice;
    }

    public Price getOurPrice() {
        return this.ourPrice;
    }

    public void setOurPrice(Price ourPrice) {
        this.ourPrice = ourPrice;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getReturnPolicy() {
        return this.returnPolicy;
    }

    public void setReturnPolicy(String returnPolicy) {
        this.returnPolicy = returnPolicy;
    }

    public String getIntlShippable() {
        return this.intlShippable;
    }

    public void setIntlShippable(String intlShippable) {
        this.intlShippable = intlShippable;
    }

    public String[] getColor() {
        return this.color;
    }

    public void setColor(String[] color) {
        this.color = color;
    }

    // private methods
    private Price parsePrice(String pPrice) {
        Price price;
        // Expects "amount|symbol|display": "10.00|$|$10.00" gives amount "10.00", symbol "$" and
        // display "$10.00". A null input gives three empty strings, and fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        if (pPrice == null) {
            price = new Price("", "", "");
        } else {
            // The pipe is escaped because split takes a regex, where a bare | matches the empty
            // string and would split between every character.
            String[] tempPrice = pPrice.split("\\|");
            price = new Price(tempPrice[0], tempPrice[1], tempPrice[2]);
        }
        return price;
    }

    private String[] parseColorSize(String pInput) {
        String[] tempArray;
        // A string with commas is split, so "S,M,L" gives three entries, and String.split drops
        // trailing empty parts, so "S,M," gives two. Any other input, null included, becomes a
        // one-element array holding it unchanged.
        if (pInput != null && pInput.contains(",")) {
            tempArray = pInput.split(",");
        } else {
            tempArray = new String[] { pInput };
        }
        return tempArray;
    }

    public String getPrivateSaleID() {
        return this.privateSaleID;
    }

    public String getVariationData() {
        return this.variationData;
    }

    public void setVariationData(String variationData) {
        this.variationData = variationData;
    }

    public void setPrivateSaleID(String privateSaleID) {
        this.privateSaleID = privateSaleID;
    }

    public int getMaxAllowed() {
        return this.maxAllowed;
    }

    public void setMaxAllowed(int maxAllowed) {
        this.maxAllowed = maxAllowed;
    }

    public String getExpires() {
        return this.expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getParentAsin() {
        return this.parentAsin;
    }

    public void setParentAsin(String parentAsin) {
        this.parentAsin = parentAsin;
    }

    public int getWaitList() {
        return this.waitList;
    }

    public void setWaitList(int waitList) {
        this.waitList = waitList;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBuyableAsin() {
        return this.buyableAsin;
    }

    public void setBuyableAsin(String buyableAsin) {
        this.buyableAsin = buyableAsin;
    }

    public int getUnits() {
        return this.units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public String getShipSpeed() {
        return this.shipSpeed;
    }

    public void setShipSpeed(String shipSpeed) {
        this.shipSpeed = shipSpeed;
    }

    public boolean isDropShip() {
        return this.dropShip;
    }

    public void setDropShip(boolean dropShip) {
        this.dropShip = dropShip;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as "null", and the two prices print through
        // Price.toString.
        return "Product [privateSaleID=" + this.privateSaleID + ", maxAllowed=" + this.maxAllowed + ", expires="
                + this.expires + ", parentAsin=" + this.parentAsin + ", waitList=" + this.waitList + ", state="
                + this.state + ", buyableAsin=" + this.buyableAsin + ", units=" + this.units + ", title=" + this.title
                + ", thumbnail=" + this.thumbnail + ", brand=" + this.brand + ", listPrice=" + this.listPrice
                + ", ourPrice=" + this.ourPrice + ", returnPolicy=" + this.returnPolicy + ", intlShippable="
                + this.intlShippable + ", shipSpeed=" + this.shipSpeed + ", color=" + Arrays.toString(this.color)
                + ", size=" + Arrays.toString(this.size) + "]";
    }

}
