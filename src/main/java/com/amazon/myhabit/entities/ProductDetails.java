/*
 * Turns a product detail JSON response into an in-memory model: one ProductVariationsDetails per
 * purchasable choice, the variation dimensions and their values, image and video sets per asin,
 * and the description bullets, warnings and extra detail rows. parse fills everything in a fixed
 * order, because the messages map and the top-level shipping flag must exist before the choices
 * loop reads them, and the asinMatrix indices are attached to the choices by position. The lookup
 * methods then search these lists by asin, by first dimension index, or for any threshold or
 * enhanced variation.
 */
package com.amazon.myhabit.entities;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
	private final static String TAG = "ProductDetails";
	private String shortTitle;
	private int intlShippingAvailable;
	private String shortProductDescription;
	private List<String> warningsList;
	private List<String> productDescription;
	private List<ExtraProductInformation> extraProductDetailInformation;
	private List<VariationType> variationTypeList = new ArrayList<VariationType>();
	private List<ProductVariationsDetails> productsVariationsList = new ArrayList<ProductVariationsDetails>();
	/**
	 * Holds the returnPolicy of the last choice parsed, since each pass of the choices loop
	 * overwrites it; an empty choices array leaves it unchanged.
	 */
	private String returNableOrNonreturnable;
	private String productGL;
	/**
	 * Filled only when the asins array is non-empty; getTeenagerLevelProductInfo matches its
	 * entries to variations by asin.
	 */
	private List<TeenagerLevelProductInfo> teenagerProductInfoList;
	/**
	 * Built from the main node only when the asins array is empty; the asins branch never assigns
	 * it, so on a new object it stays null there.
	 */
	private TeenagerLevelProductInfo parentProductInfo;

	/**
	 * Only used inside parse, where it is re-read for each asin entry.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Parsed from the messages string before the choices loop so every extractSelectionPolicies
	 * call receives it; stays null on a new object when messages is absent.
	 */
	private Map<String, BuyboxPolicy> buyboxPolicy;
	

	/**
	 * Description bullets starting with this exact, case-sensitive prefix are dropped from
	 * productDescription.
	 */
	private static final String MODEL_MEASUREMENTS = "Model's measurements";

	/**
	 * Reads detailJSON and productDescription from jsonObj. A missing required key (choices,
	 * variationMatrix, dimensionMatrix, asinMatrix, asins or bullets) throws JSONException and
	 * stops parsing midway, leaving the fields assigned so far in place; only productDetails rows
	 * recover per entry.
	 */
	public void parse(final JSONObject jsonObj) throws JSONException {
		JSONObject detailJsonObj = jsonObj.getJSONObject("detailJSON");

		// isNull is true for a missing key as well as a JSON null, so both give "" instead of
		// optString returning the text "null" for a null value.
		shortTitle = detailJsonObj.isNull("short_title") ? ""
				: detailJsonObj.optString("short_title");
		if (detailJsonObj.has("messages")) {
			String messageJsonString = detailJsonObj.getString("messages");
			final Type type = new TypeToken<Map<String, BuyboxPolicy>>() {
			}.getType();
			buyboxPolicy = (Map<String, BuyboxPolicy>) JsonToaster.INSTANCE.parseString(messageJsonString, type);
		}

		// Product-wide default read before the choices loop, because choices without their own
		// intlShippable inherit it at the else branch below; when absent, the field keeps its
		// value, 0 on a new object.
		if (detailJsonObj.has("intlShippable")) {
			intlShippingAvailable = detailJsonObj.getInt("intlShippable");
		}

		JSONArray choicesArrayObj = detailJsonObj.getJSONArray("choices");
		// Rebuilt on every parse; its order is the choices array order, which the asinMatrix
		// pairing below relies on.
		productsVariationsList = new ArrayList<ProductVariationsDetails>();

		for (int productIterator = 0; productIterator < choicesArrayObj.length(); productIterator++) {
			JSONObject choicesObj = choicesArrayObj.getJSONObject(productIterator);
			ProductVariationsDetails productVariationsDetails = new ProductVariationsDetails();
			String variationsAsin = choicesObj.getString("asin");
			productVariationsDetails.setVariationAsinId(variationsAsin);
			String returnableOption = choicesObj.getString("returnPolicy");
			returNableOrNonreturnable = returnableOption;
			productVariationsDetails.setReturnPolicy(returnableOption);
			// Depends on buyboxPolicy, which is why messages are parsed before the choices.
			productVariationsDetails.extractSelectionPolicies(choicesObj, buyboxPolicy);
			if (choicesObj.has("intlShippable")) {
				productVariationsDetails.setIntlShippingAvailable(choicesObj.getInt("intlShippable"));
			} else {
				productVariationsDetails.setIntlShippingAvailable(intlShippingAvailable);
			}

			Price listPrice = null;
			// The setter runs only when listPrice is present and not null, so such a choice keeps
			// whatever listPrice ProductVariationsDetails starts with.
			if (choicesObj.has("listPrice") && !choicesObj.isNull("listPrice")) {
				JSONObject listPriceJSON = choicesObj.getJSONObject("listPrice");
				if (listPriceJSON != null) {
					listPrice = new Price(listPriceJSON.getString("amount"),
							listPriceJSON.getString("symbol"),
							listPriceJSON.getString("display"));
				}
				productVariationsDetails.setListPrice(listPrice);
			}

			Price ourPrice = null;
			if (choicesObj.has("ourPrice") && !choicesObj.isNull("ourPrice")) {
				JSONObject ourPriceJSON = choicesObj.getJSONObject("ourPrice");
				if (ourPriceJSON != null) {
					ourPrice = new Price(ourPriceJSON.getString("amount"),
							ourPriceJSON.getString("symbol"),
							ourPriceJSON.getString("display"));
				}
				productVariationsDetails.setOurPrice(ourPrice);
			}

			// Only the display text of ppu is kept, and only when neither ppu nor its display is
			// null.
			if (choicesObj.has("ppu") && !choicesObj.isNull("ppu")) {
				JSONObject ppuJson = choicesObj.getJSONObject("ppu");
				if (ppuJson != null && !ppuJson.isNull("display")) {
					productVariationsDetails.setPpu(ppuJson.getString("display"));
				}
			}

			// Runs per choice, after prices, so each variation gets its own child-level bullet
			// list.
			handledDropShipAttributes(choicesObj, productVariationsDetails);

			productsVariationsList.add(productVariationsDetails);

		}

		productGL = detailJsonObj.isNull("productGL") ? "" : detailJsonObj.optString("productGL");
		// variationMatrix is required here even when there are no choices; a missing key throws.
		JSONObject variationMatrixJsonObj = detailJsonObj.getJSONObject("variationMatrix");
		JSONArray dimensionMatrixArrayObj = variationMatrixJsonObj.getJSONArray("dimensionMatrix");
		variationTypeList = new ArrayList<VariationType>();
		for (int dimensionIterator = 0; dimensionIterator < dimensionMatrixArrayObj.length(); dimensionIterator++) {
			JSONObject valuesJSON = dimensionMatrixArrayObj.getJSONObject(dimensionIterator);
			JSONArray valueJSONObj = valuesJSON.getJSONArray("values");
			VariationType variationType = new VariationType();
			List<Variation> listOfVariation = new ArrayList<Variation>();
			String displayText = valuesJSON.getString("displayText");
			variationType.setDisplayText(displayText);
			String variationName = valuesJSON.getString("name");
			variationType.setVariationName(variationName);
			for (int valueIterator = 0; valueIterator < valueJSONObj.length(); valueIterator++) {
				Variation variationValues = new Variation();
				JSONObject valObj = valueJSONObj.getJSONObject(valueIterator);

				String colorName = valObj.getString("displayText");
				variationValues.setDisplayText(colorName);
				String displayStatus = valObj.getString("displayStatus");
				variationValues.setDisplayStatus(displayStatus);
				String colorUrl = valObj.getString("imageURL");
				variationValues.setImageUrl(colorUrl);
				// One value with a non-empty imageURL is enough to mark the whole dimension
				// visual; a dimension whose URLs are all empty stays non-visual.
				if (colorUrl != null && colorUrl.length() > 0) {
					variationType.setVisual(true);
				}
				String altText = valObj.getString("altText");
				variationValues.setAltText(altText);
				// Position is the value's zero-based index within its dimension's values array.
				variationValues.setPosition(valueIterator);
				listOfVariation.add(variationValues);
			}
			variationType.setVariationList(listOfVariation);
			variationTypeList.add(variationType);

		}

		// Entry i is paired with choice i by position. Example: a second entry {"indices":[2,0]}
		// stores [2,0] on the second choice. More entries than choices makes get throw
		// IndexOutOfBoundsException; fewer leaves later choices without indices.
		JSONArray asinMatrixArrayObj = variationMatrixJsonObj.getJSONArray("asinMatrix");
		for (int asinIterator = 0; asinIterator < asinMatrixArrayObj.length(); asinIterator++) {
			List<Integer> indicesList = new ArrayList<Integer>();
			ProductVariationsDetails productVariationsObject = productsVariationsList.get(asinIterator);
			JSONObject asinJsonObj = asinMatrixArrayObj.getJSONObject(asinIterator);
			JSONArray indicesArrayObj = asinJsonObj.getJSONArray("indices");
			for (int indicesIterator = 0; indicesIterator < indicesArrayObj.length(); indicesIterator++) {
				indicesList.add(indicesArrayObj.getInt(indicesIterator));
			}
			productVariationsObject.setVariationIndices(indicesList);
		}

		JSONArray asinsAltImagesArray = detailJsonObj.getJSONArray("asins");

		// The response carries either per-asin image data in asins or, when that array is empty,
		// only a main node.
		if (asinsAltImagesArray.length() > 0) {
			teenagerProductInfoList = new ArrayList<TeenagerLevelProductInfo>();
			for (int asinAltIterator = 0; asinAltIterator < asinsAltImagesArray.length(); asinAltIterator++) {

				JSONObject asinAltImageObj = asinsAltImagesArray.getJSONObject(asinAltIterator);
				JSONArray altViewsArrayObj = asinAltImageObj.getJSONArray("altviews");
				List<AlternateView> altViewList = new ArrayList<AlternateView>();
				TeenagerLevelProductInfo teenProductInfo = new TeenagerLevelProductInfo();
				for (int altViewIterator = 0; altViewIterator < altViewsArrayObj.length(); altViewIterator++) {
					JSONObject altViewObj = altViewsArrayObj.getJSONObject(altViewIterator);
					AlternateView altViews = new AlternateView();

					String thumbnail = altViewObj.getString("thumbnail");
					altViews.setThumbnail(thumbnail);
					String zoomImage = altViewObj.optString("zoomImage");
					altViews.setZoomImage(zoomImage);

					String image = altViewObj.getString("image");
					altViews.setImage(image);

					altViewList.add(altViews);
				}

				// PLAYVIDEO defaults to true when unset, so videos are read unless that preference
				// has been stored as false.
				sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext());
				if (sharedPreferences.getBoolean("PLAYVIDEO", true) && asinAltImageObj.has("videos")) {

					JSONArray altVideosArrayObj = asinAltImageObj.getJSONArray("videos");
					// One slot per entry in videos, filled in the same order.
					String[] videoUrl = new String[altVideosArrayObj.length()];

					for (int videoIterator = 0; videoIterator < altVideosArrayObj.length(); videoIterator++) {
						JSONObject videoObj = altVideosArrayObj.getJSONObject(videoIterator);
						// Kindle Fire devices take the second entry of the bit-rate URL list
						if (Build.MODEL.toLowerCase(Locale.US).contains("kindle fire")) {
							JSONArray videoBitRateUrls = videoObj.getJSONArray("btr_urls");
							// getJSONObject throws JSONException when btr_urls has fewer than two
							// entries, which aborts the whole parse.
							JSONObject highResVideo = videoBitRateUrls.getJSONObject(1);
							videoUrl[videoIterator] = highResVideo.getString("url");
						} else {
							videoUrl[videoIterator] = videoObj.getString("url");
						}
					}
					teenProductInfo.setVideoUrl(videoUrl);
				}
				String asinId = asinAltImageObj.getString("asin");
				teenProductInfo.setCasinId(asinId);

				teenProductInfo.setAlternateViewList(altViewList);
				// optString gives "" when modelDescription is missing, unlike asin just above,
				// which is required.
				String modelDescription = asinAltImageObj.optString("modelDescription");
				teenProductInfo.setModelDescription(modelDescription);
				teenProductInfo.extractSelectionPolicies(asinAltImageObj, buyboxPolicy);
				teenagerProductInfoList.add(teenProductInfo);

			}
		} else {
			// In this branch teenagerProductInfoList ends up empty, so getTeenagerLevelProductInfo
			// always falls back to parentProductInfo.
			JSONObject mainViewObject = detailJsonObj.getJSONObject("main");
			JSONArray mainAltViews = mainViewObject.getJSONArray("altviews");
			teenagerProductInfoList = new ArrayList<TeenagerLevelProductInfo>();
			parentProductInfo = new TeenagerLevelProductInfo();
			List<AlternateView> altViewList = new ArrayList<AlternateView>();
			for (int i = 0; i < mainAltViews.length(); i++) {
				AlternateView altViewObj = new AlternateView();
				JSONObject altViewObject = mainAltViews.getJSONObject(i);
				String thumbnail = altViewObject.getString("thumbnail");
				altViewObj.setThumbnail(thumbnail);
				String image = altViewObject.getString("image");
				altViewObj.setImage(image);
				altViewList.add(altViewObj);
				// zoomImage is optional and becomes "" when missing, while thumbnail and image are
				// required.
				String zoomImage = altViewObject.optString("zoomImage");
				altViewObj.setZoomImage(zoomImage);
			}
			parentProductInfo.extractSelectionPolicies(mainViewObject, buyboxPolicy);
			parentProductInfo.setAlternateViewList(altViewList);
		}

		JSONObject productDescriptionObj = jsonObj.getJSONObject("productDescription");
		shortProductDescription = productDescriptionObj.isNull("shortProdDesc") ? ""
				: productDescriptionObj.optString("shortProdDesc");
		// The warnings key comes from a string resource rather than a literal.
		String childWarningJSONKey = StringUtil.getDisplayString(R.string.warning_json_key);
		JSONArray cpsiaWarningsArrayObj = productDescriptionObj.optJSONArray(childWarningJSONKey);
		warningsList = new ArrayList<String>();
		// optJSONArray returns null when the key is missing or not an array; warningsList then
		// stays an empty list, never null.
		if (productDescriptionObj.has(childWarningJSONKey) && cpsiaWarningsArrayObj != null) {
			for (int warningsIterator = 0; warningsIterator < cpsiaWarningsArrayObj.length(); warningsIterator++) {
				warningsList.add(cpsiaWarningsArrayObj.getString(warningsIterator));
			}
		}

		JSONArray bulletsArrayObj = productDescriptionObj.getJSONArray("bullets");
		productDescription = new ArrayList<String>();
		for (int bulletIterator = 0; bulletIterator < bulletsArrayObj.length(); bulletIterator++) {
			JSONObject bulletsObj = bulletsArrayObj.getJSONObject(bulletIterator);
			JSONArray bulletsArrayObject = bulletsObj.getJSONArray("bulletsList");
			for (int bulletsIterator = 0; bulletsIterator < bulletsArrayObject.length(); bulletsIterator++) {
				// Example: with shortProductDescription "Soft knit", the bullets "Soft knit",
				// "Model's measurements: 34-26-36" and "Machine wash" leave only "Machine wash".
				// The comparison with the short description is an exact match.
				String bullet = bulletsArrayObject.getString(bulletsIterator);
				// Skip the short description and the model measurement bullets
				if (!bullet.equals(shortProductDescription) && !bullet.startsWith(MODEL_MEASUREMENTS)) {
					productDescription.add(bulletsArrayObject.getString(bulletsIterator));
				}
			}
		}
		// extraProductDetailInformation stays as it was, null on a new object, when productDetails
		// is absent or empty, so callers may see null rather than an empty list.
		if (productDescriptionObj.has("productDetails")) {
			final JSONArray productDetailsArray = productDescriptionObj.getJSONArray("productDetails");
			if (productDetailsArray.length() > 0) {
				extraProductDetailInformation = new ArrayList<ExtraProductInformation>();
				for (int productIterator = 0; productIterator < productDetailsArray.length(); productIterator++) {
					// Each row has its own try, so a row whose title, value or key cannot be read
					// is logged and skipped while later rows are still parsed; a row is added only
					// after all three are read.
					try {
						JSONObject prodJsonObj = productDetailsArray.getJSONObject(productIterator);
						String title = prodJsonObj.getString("title");
						ExtraProductInformation epi = new ExtraProductInformation();
						epi.setTitle(title);
						JSONArray prodDetailArrObj = prodJsonObj.getJSONArray("value");
						String[] description = new String[prodDetailArrObj.length()];
						for (int productDetailArrayIterator = 0; productDetailArrayIterator < prodDetailArrObj.length(); productDetailArrayIterator++) {
							description[productDetailArrayIterator] = prodDetailArrObj
									.getString(productDetailArrayIterator);
						}
						epi.setValue(description);
						String key = prodJsonObj.getString("key");
						epi.setKey(key);
						extraProductDetailInformation.add(epi);
					} catch (Exception e) {
						Log.e(TAG, "fail to build productDetails: " + productDetailsArray.getJSONObject(productIterator), e);
					}
				}
			}
		}
	}

	/**
	 * Always sets a child-level bullet list on the variation, possibly empty, in the fixed order
	 * material, itemDimensions, packageDimensions, skipping any without text. optString gives ""
	 * for a missing hideWaitlist or deliveryType.
	 */
	private void handledDropShipAttributes(final JSONObject choicesObj, final ProductVariationsDetails productVariationsDetails)
			throws JSONException {

		productVariationsDetails.setHideWaitlist(choicesObj.optString("hideWaitlist"));
		productVariationsDetails.setDeliveryType(choicesObj.optString("deliveryType"));

		List<ChildLevelBullet> itemDimensions = new ArrayList<ChildLevelBullet>();
		String material = choicesObj.optString("material");
		if (!TextUtils.isEmpty(material)) {
			ChildLevelBullet materialBullet = new ChildLevelBullet("material", material);
			itemDimensions.add(materialBullet);
		}

		ChildLevelBullet childLevelBullet = getChildLevelBulletForName("itemDimensions", choicesObj);
		if (childLevelBullet != null) {
			itemDimensions.add(childLevelBullet);
		}
		
		childLevelBullet = getChildLevelBulletForName("packageDimensions", choicesObj);
		if (childLevelBullet != null) {
			itemDimensions.add(childLevelBullet);
		}

		productVariationsDetails.setChildLevelBullets(itemDimensions);
	}

	/**
	 * Joins the display values of the named array with ", ". Example: [{"display":"10
	 * in"},{"display":"4 in"}] gives a bullet with text "10 in, 4 in".
	 */
	private ChildLevelBullet getChildLevelBulletForName(final String attributeName, final JSONObject choicesObj) throws JSONException {
	    ChildLevelBullet result = null;
        JSONArray dimensionList = choicesObj.optJSONArray(attributeName);
        if (dimensionList != null) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < dimensionList.length(); k++) {
                // An element that is not a JSON object raises ClassCastException here rather than
                // JSONException.
                JSONObject dimension = (JSONObject) dimensionList.get(k);
                // The separator is added only once some text exists, so
                // [{"display":""},{"display":"4 in"}] yields "4 in" with no leading comma.
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(dimension.optString("display"));
            }
            
            // Returns null for a missing or empty array, or when every display is empty, so the
            // caller adds nothing.
            if (sb.length() != 0) {
                result = new ChildLevelBullet(attributeName, sb.toString());
            }
        }
        return result;
	}

	/**
	 * Linear scan returning the first variation whose asin equals the argument; null when asin is
	 * null or nothing matches.
	 */
	public ProductVariationsDetails getVariationDetailsForAsin(final String asin) {

		if (asin != null) {
			ProductVariationsDetails pvd = null;
			for (ProductVariationsDetails pvdItem : getProductsVariationsList()) {
				if (asin.equals(pvdItem.getVariationAsinId())) {
					pvd = pvdItem;
					break;
				}
			}
			return pvd;
		}
		return null;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(final String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public List<ProductVariationsDetails> getProductsVariationsList() {
		return productsVariationsList;
	}

	public int getIntlShippingAvailable() {
		return intlShippingAvailable;
	}

	public String getShortProductDescription() {
		return shortProductDescription;
	}

	public List<String> getWarningsList() {
		return warningsList;
	}

	public List<String> getProductDescription() {
		return productDescription;
	}

	public List<ExtraProductInformation> getExtraProductDetailInformation() {
		return extraProductDetailInformation;
	}

	public List<VariationType> getVariationTypeList() {
		return variationTypeList;
	}

	/**
	 * True as soon as any dimension was marked visual during parse because one of its values had
	 * an image URL.
	 */
	public boolean hasVisualVariationDimension() {
		for (VariationType vt : getVariationTypeList()) {
			if (vt.isVisual()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks variations in list order, looking for one whose first index equals
	 * visualVariationIndex, then returns the per-asin info with the same asin. If no info matches
	 * that variation, the scan moves on to later variations. Example: a variation with indices
	 * [2,0] and asin X, asked for index 2, returns the entry for X. With no match,
	 * parentProductInfo is returned.
	 */
	public TeenagerLevelProductInfo getTeenagerLevelProductInfo(final int visualVariationIndex) {
		outer: for (int i = 0; i < productsVariationsList.size(); i++) {
			ProductVariationsDetails variationDetailObj = productsVariationsList.get(i);
			List<Integer> indicesList = variationDetailObj.getVariationIndices();
			if (indicesList != null && indicesList.size() > 0) {
				int expectedIndice = indicesList.get(0);
				if (expectedIndice == visualVariationIndex) {
					for (TeenagerLevelProductInfo teenagerInfo : teenagerProductInfoList) {
						if (teenagerInfo.getCasinId().equals(variationDetailObj.getVariationAsinId())) {
							return teenagerInfo;
						}
					}
					continue outer;
				}
			}
		}

		return parentProductInfo;
	}

	public void setProductsVariationsList(final List<ProductVariationsDetails> productsVariationsList) {
		this.productsVariationsList = productsVariationsList;
	}

	public void setIntlShippingAvailable(final int intlShippingAvailable) {
		this.intlShippingAvailable = intlShippingAvailable;
	}

	public void setShortProductDescription(final String shortProductDescription) {
		this.shortProductDescription = shortProductDescription;
	}

	public void setWarningsList(final List<String> warningsList) {
		this.warningsList = warningsList;
	}

	public void setProductDescription(final List<String> productDescription) {
		this.productDescription = productDescription;
	}

	public void setExtraProductDetailInformation(final List<ExtraProductInformation> extraProductDetailInformation) {
		this.extraProductDetailInformation = extraProductDetailInformation;
	}

	public void setVariationTypeList(final List<VariationType> variationTypeList) {
		this.variationTypeList = variationTypeList;
	}

	public String getReturNableOrNonreturnable() {
		return returNableOrNonreturnable;
	}

	public void setReturNableOrNonreturnable(final String returNableOrNonreturnable) {
		this.returNableOrNonreturnable = returNableOrNonreturnable;
	}

	/**
	 * The null check covers a list stored through setProductsVariationsList; true if any single
	 * variation reports threshold.
	 */
	public boolean isThreshold() {
		List<ProductVariationsDetails> pvl = getProductsVariationsList();
		if (pvl != null) {
			for (ProductVariationsDetails pvd : pvl) {
				if (pvd.isThreshold()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as isThreshold, testing each variation's isEnhanced instead.
	 */
	public boolean isEnhanced() {
		List<ProductVariationsDetails> pvl = getProductsVariationsList();
		if (pvl != null) {
			for (ProductVariationsDetails pvd : pvl) {
				if (pvd.isEnhanced()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isThresholdOrEnhanced() {
		// Short-circuits, so the enhanced scan runs only when no variation is threshold.
		return isThreshold() || isEnhanced();
	}

	public String getProductGL() {
		return productGL;
	}

	public void setProductGL(final String productGL) {
		this.productGL = productGL;
	}

	public void setTeenagerProductInfoList(final List<TeenagerLevelProductInfo> teenagerProductInfoList) {
		this.teenagerProductInfoList = teenagerProductInfoList;
	}

	public void setParentProductInfo(final TeenagerLevelProductInfo parentProductInfo) {
		this.parentProductInfo = parentProductInfo;
	}
}
