/*
 * Turns a link into an Android Intent for the screen it points at. extractIntentFromDeepLink picks
 * the location URI through getLocation, which uses a redirect's embedded URL, or else the link
 * itself when it carries the email source marker or the app's scheme. The location is parsed with
 * DeepLinkUri, and the code switches on its page type to build the matching activity intent,
 * publishing a start metric for every type except referrals. extractLocale and extractReftag read
 * the host prefix and the ref tag independently of that path. Unrecognised links fail with
 * IllegalStateException instead of producing an intent.
 */
package com.amazon.myhabit.deeplinking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.myhabit.activity.AccountActivity;
import com.amazon.myhabit.activity.BrowseSaleActivity;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.browse.models.Browsable;
import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.Category;
import com.amazon.myhabit.browse.models.RootCategory;
import com.amazon.myhabit.entities.gateway.Department;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.AppLocale;
import com.amazon.quarterdeck.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeepLinkingToAnyLocation {

    private static final String CORREIOS_REDIRECT_PATH = "/r";
    private static final String SOURCE_PARAMETER_NAME = "src";
    private static final String SOURCE_IS_EMAIL_VALUE = "email";
    private static final String STANDARD_REDIRECT_REDIRECT_PATH = "/redirect";
    private static final String REFERRALS_LOCATION_FRAGMENT = "referrals";

    public AppLocale extractLocale(Uri emailLink) {
        String emailUrlHost = emailLink.getHost().toLowerCase();
        AppLocale locale = null;
        String localePrefix = "locale_";
        // For example, host "locale_xy" becomes "XY" and is passed to AppLocale.valueOf, which
        // throws IllegalArgumentException when no constant has that name. A host without the
        // prefix returns null.
        if (emailUrlHost.startsWith(localePrefix)) {
            String marketplaceString = emailUrlHost.substring(localePrefix.length()).toUpperCase();
            locale = AppLocale.valueOf(marketplaceString);
        }
        return locale;
    }

    public String extractReftag(Uri emailLink) {
        // Matches "ref=" or "ref_=" anywhere in the whole link string and captures up to the next
        // '?', '&', '/' or '#'. For example, ".../d?asin=1&ref_=abc&x=2" gives "abc". The greedy
        // leading ".*" makes the last occurrence win when there are several.
        String regEx = ".*ref_?=([^?&/#]*).*";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(emailLink.toString());

        if (matcher.matches()) {
            return matcher.group(1);
        }

        // A link with no ref tag gives null, while "ref=" followed directly by a delimiter gives
        // an empty string.
        return null;
    }

    public Intent extractIntentFromDeepLink(Uri emailLink, Context context) {
        Log.v("DeepLinking", String.format("Trying to open: %s", emailLink));
        Uri locationParameters = getLocation(context, emailLink);
        if (locationParameters == null) {
            throw new IllegalStateException("Can't open the location from the email link. " +
                    "The encoded location doesn't have a url fragment");
        }

        return extractIntentFromLocationParameters(locationParameters, context);
    }

    private Intent extractIntentFromLocationParameters(Uri locationParameters, Context context) {
        Intent intentToStart;
        // DeepLinkUri falls back to GATEWAY for an unknown page name, so such links open the
        // active-sales screen instead of failing.
        DeepLinkUri uri = new DeepLinkUri(locationParameters);
        switch (uri.getDeepLinkPageType()) {
            case BROWSE:
                MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStartOnBrowse.name());
                intentToStart = extractBrowseSaleIntentFromParameters(context, uri);
                break;
            case DEPARTMENT:
                MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStartOnGateway.name());
                intentToStart = extractDepartmentIntentFromParameters(context, uri);
                break;
            case GATEWAY:
                MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStartOnLogo.name());
                intentToStart = new ActiveSalesActivity.Starter(context, UserAction.unknownAction()).getIntent();
                break;
            case PRODUCT_DETAIL:
                MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStartOnDetailPage.name());
                intentToStart = extractProductDetailIntentFromParameters(context, uri);
                break;
            case SEARCH:
                MetricLoggerFactory.getInstance().publishEvent("Application", MetricType.LinkStartOnCategorySearch.name());
                intentToStart = extractDepartmentSearchFromParameters(context, uri);
                break;
            case REFERRALS:
                intentToStart = AccountActivity.createIntentForReferrals(context);
                break;
            // Every current DeepLinkPageType constant has a case, so this branch is reached only
            // if a constant is added without a matching case.
            default:
               throw new IllegalStateException(
                        String.format("The page type %s wasn't recognized", uri.getDeepLinkPageType()));
        }
        return intentToStart;
    }

    private Intent extractDepartmentSearchFromParameters(Context context, DeepLinkUri uri) {
        // The department key, the "node" parameter and the refinements map all come from the
        // parsed link. The "sr_" filters therefore reach the browse screen unchanged.
        Department department = new Department(uri.getDepartmentKey(), "");
        RootCategory<Department> rootCategory = new RootCategory<>(department, new Category());
        Browsable browsable = new BrowsableCategory<>(rootCategory, uri.getNodeId());
        return BrowseListForCategoriesActivity.createIntentForBrowsable(context, browsable, uri.getRefinements());
    }

    private Intent extractProductDetailIntentFromParameters(Context context, DeepLinkUri uri) {
        ProductDetailActivity.Starter starter = new ProductDetailActivity.Starter(context, UserAction.unknownAction());
        starter.putPrivateSaleId(uri.getSaleId());
        starter.putAsin(uri.getAsin());
        starter.putCasin(uri.getCasin());
        starter.putModel(ProductDetailActivity.Model.fromDeepLink(uri.getAsin(), uri.getSaleId()));
        // The child ASIN is always passed, but it is marked as initially selected only when "fc"
        // is exactly "1".
        if (uri.isForceChildSelection()) {
            starter.putInitiallySelectedChildAsin(uri.getCasin());
        }
        return starter.getIntent();
    }

    private Intent extractDepartmentIntentFromParameters(Context context,DeepLinkUri uri) {
        return ActiveSalesActivity.getIntentForGatewayDepartment(context, uri.getDepartmentKey(), UserAction.unknownAction());
    }

    private Intent extractBrowseSaleIntentFromParameters(Context context, DeepLinkUri uri) {
        return BrowseSaleActivity.intentToStart(context, uri.getDepartmentKey(), uri.getSaleId(), UserAction.unknownAction());
    }

    /**
     * Unlike getLocation, this never rejects a link: a redirect yields its embedded URL, and
     * anything else is returned as it is.
     */
    public Uri getLocationForAnyLink(Uri emailLink) {
        Uri locationParameter = getLocationFromParameter(emailLink);
        return locationParameter != null ? locationParameter : emailLink;
    }

    private Uri getLocation(Context context, Uri emailLink)
            throws IllegalStateException {
        Uri locationParameter = getLocationFromParameter(emailLink);
        if (locationParameter != null) {
            return locationParameter;
        }

        // Reached only for non-redirect links. Such a link is accepted when "src" equals "email"
        // or when its scheme equals the email_to_app_schema resource; a link with src=web is
        // rejected unless its scheme matches that resource.
        String deepLinkSource = emailLink.getQueryParameter(SOURCE_PARAMETER_NAME);
        String scheme = context.getString(R.string.email_to_app_schema);
        if ((deepLinkSource == null || !(deepLinkSource.equals(DeepLinkingToAnyLocation.SOURCE_IS_EMAIL_VALUE))) && !(scheme.equals(emailLink.getScheme()))) {
            throw new IllegalStateException(
                String.format("The format of the email link couldn't be recognized: %s", emailLink));
        }

        return emailLink;
    }

    private static Uri getLocationFromParameter(Uri emailLink) {
        String emailPath = emailLink.getPath();
        // The path "/r" must match exactly and reads the "U" parameter, while any path starting
        // with "/redirect" (including "/redirects") reads "url". Any other path gives null, so
        // callers fall back to the link itself.
        return emailPath.equals(CORREIOS_REDIRECT_PATH) ?
                getUriParameter(emailLink, "U") :
                emailPath.startsWith(STANDARD_REDIRECT_REDIRECT_PATH) ?
                        getUriParameter(emailLink, "url") :
                        null;

    }

    private static Uri getUriParameter(Uri emailLink, String parameterQueryName) {
        return Uri.parse(emailLink.getQueryParameter(parameterQueryName));
    }
}
