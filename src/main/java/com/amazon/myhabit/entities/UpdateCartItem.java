/*
 * Turns a cart-update response into a Product. deserializeJSON reads the required "token" object,
 * copies each optional token key and each optional key of its nested "product" object onto a fresh
 * Product, and only then stores that Product. The raw token object is also kept for callers
 * through getTokenObject. serializeJSON builds nothing and returns null.
 */
package com.amazon.myhabit.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartItem implements JSONSerializable {
        private Product mUpdatedProduct;
        private JSONObject tokenObject;

        public JSONObject serializeJSON() throws Exception {
            return null;
        }

        public void deserializeJSON(JSONObject json) throws JSONException {

            Product currentProduct = new Product();
            // getJSONObject throws JSONException when "token" is missing or is not an object.
            // tokenObject is set before any other key is read, so a later failure leaves it
            // holding the new token while mUpdatedProduct keeps its previous value.
            this.tokenObject = json.getJSONObject("token");
            JSONObject productObject = null;

            if (this.tokenObject.has("privateSaleID")) {
                currentProduct.setPrivateSaleID(this.tokenObject.getString("privateSaleID"));
            }

            if (this.tokenObject.has("maxAllowed")) {
                currentProduct.setMaxAllowed(this.tokenObject.getInt("maxAllowed"));
            }

            // Read from "expires_at", the one snake_case key here, and stored as a string.
            if (this.tokenObject.has("expires_at")) {
                currentProduct.setExpires(this.tokenObject.getString("expires_at"));
            }

            if (this.tokenObject.has("parentAsin")) {
                currentProduct.setParentAsin(this.tokenObject.getString("parentAsin"));
            }

            if (this.tokenObject.has("state")) {
                currentProduct.setState(this.tokenObject.getString("state"));
            }

            if (this.tokenObject.has("buyableAsin")) {
                currentProduct.setBuyableAsin(this.tokenObject.getString("buyableAsin"));
            }

            if (this.tokenObject.has("units")) {
                currentProduct.setUnits(this.tokenObject.getInt("units"));
            }

            // Without a "product" object, the Product gets only the token-level fields above.
            if (this.tokenObject.has("product")) {

                productObject = this.tokenObject.getJSONObject("product");

                if (productObject.has("title")) {
                    currentProduct.setTitle(productObject.getString("title"));
                }

                if (productObject.has("thumbnail")) {
                    String image = productObject.getString("thumbnail");
                    currentProduct.setThumbnail(image);
                }

                if (productObject.has("brand")) {
                    currentProduct.setBrand(productObject.getString("brand"));
                }

                if (productObject.has("returnPolicy")) {
                    currentProduct.setReturnPolicy(productObject.getString("returnPolicy"));
                }

                if (productObject.has("intlShippable")) {
                    currentProduct.setIntlShippable(productObject.getString("intlShippable"));
                }

                if (productObject.has("listPrice")) {
                    JSONObject listPrice = productObject.getJSONObject("listPrice");
                    // Amount, symbol and display must all be present, or JSONException aborts the
                    // whole parse and no product is stored; the same holds for ourPrice below.
                    Price listPriceObject = new Price(listPrice.getString("amount"), listPrice.getString("symbol"),
                            listPrice.getString("display"));
                    currentProduct.setListPrice(listPriceObject);

                }

                if (productObject.has("ourPrice")) {
                    JSONObject ourPrice = productObject.getJSONObject("ourPrice");
                    Price ourPriceObject = new Price(ourPrice.getString("amount"), ourPrice.getString("symbol"),
                            ourPrice.getString("display"));
                    currentProduct.setOurPrice(ourPriceObject);

                }

                if (productObject.has("variationData")) {
                    JSONArray variation = productObject.getJSONArray("variationData");

                    // An empty array sets color and size to a one-element array holding an empty
                    // string. A non-empty array with no color or size entry leaves that attribute
                    // unset.
                    if (variation.length() == 0) {
                        currentProduct.setColor(new String[]{""});
                        currentProduct.setSize(new String[]{""});
                    }

                    // Each entry needs a string "name", and only color and size are kept, each as
                    // a one-element array. A later entry overwrites an earlier one, so entries
                    // color=Red then color=Blue give color {"Blue"}.
                    for (int i = 0; i < variation.length(); i++) {
                        JSONObject object = variation.getJSONObject(i);
                        if(object.getString("name").equals("color")) {
                            currentProduct.setColor(new String[]{object.getString("value")});
                        }
                        if(object.getString("name").equals("size")) {
                            currentProduct.setSize(new String[]{object.getString("value")});
                        }

                    }

                }

            }
            // Reached only if every read above succeeded.
            this.mUpdatedProduct = currentProduct;
        }

        public Product getmUpdatedProduct() {
            return mUpdatedProduct;
        }

        public void setmUpdatedProduct(Product mUpdatedProduct) {
            this.mUpdatedProduct = mUpdatedProduct;
        }

        public JSONObject getTokenObject() {
            return tokenObject;
        }

        public void setTokenObject(JSONObject tokenObject) {
            this.tokenObject = tokenObject;
        }
    }
