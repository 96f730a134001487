/*
 * Parses a deep-link URI into a page type and two maps of query parameters, which the getters then
 * read. The constructor first rewrites a URI that has a fragment, so that the fragment's path and
 * query become the real path and query. It then puts each query parameter into either refinements
 * (names starting with "sr_", except "sr_n") or the general arguments. The page type is derived
 * last, because both the no-path case and the referral check read arguments, so that map must
 * already be filled.
 */
package com.amazon.myhabit.deeplinking;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.utils.UriBackport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeepLinkUri {

    /**
     * Each constant's name is the path segment or "page" value that selects it. GATEWAY's null
     * name matches when the derived name is null, as with two or more path segments.
     */
    public enum DeepLinkPageType {
        GATEWAY(null),
        DEPARTMENT("g"),
        BROWSE("b"),
        PRODUCT_DETAIL("d"),
        SEARCH("s"),
        REFERRALS("referrals");

        private String name;

        private DeepLinkPageType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    private static final String PARAM_FORCECHILDSELECTION = "fc";

    private static final String PARAM_CHILDASIN = "cAsin";

    private static final String PARAM_DEPARTMENT = "dept";

    private static final String PARAM_ASIN = "asin";

    private static final String PARAM_NODE = "node";

    private static final String PARAM_SALEID = "sale";

    private static final String URI_BASE = "http://sample.shop.example/";

    private static final String QUERY_CHAR = "?";

    private static final String URI_WITHQUERY = URI_BASE + QUERY_CHAR;

    /**
     * Holds every query parameter that is not a search refinement, including "sr_n". For a
     * repeated name, only the value getQueryParameter returns for it is kept.
     */
    private Map<String /* parameter name */, String /* parameter value */> arguments;

    private HashMap<String, String> refinements;

    private DeepLinkPageType pageType;

    public DeepLinkUri(Uri uri) {
        // we normalized the URI and make it can be parsed by android url parser
        Uri normalizedUri = Uri.parse(normalizeUri(uri));
        arguments = new HashMap<String /* parameter name */, String /* parameter value */>();
        refinements = new HashMap<String, String>();
        for (String queryName : getQueryParameterNames(normalizedUri)) {
            // For example, "?sr_color=red&sr_n=5" gives refinements {sr_color=red} and arguments
            // {sr_n=5}.
            boolean isSearchRefinementQuery = queryName.startsWith("sr_")
                    && !queryName.equals("sr_n");
            if (isSearchRefinementQuery) {
                refinements.put(queryName, normalizedUri.getQueryParameter(queryName));
            } else {
                arguments.put(queryName, normalizedUri.getQueryParameter(queryName));
            }
        }

        pageType = getPageTypeForUri(normalizedUri);
    }

    public DeepLinkPageType getDeepLinkPageType() {
        return pageType;
    }

    public String getAsin() {
        return arguments.get(PARAM_ASIN);
    }

    public String getCasin() {
        return arguments.get(PARAM_CHILDASIN);
    }

    public DepartmentKey getDepartmentKey() {
        String key = arguments.get(PARAM_DEPARTMENT);
         // A missing "dept" parameter gives null instead of a DepartmentKey built from null.
         return (key == null) ? null : new DepartmentKey(key);
    }

    public String getNodeId() {
        return arguments.get(PARAM_NODE);
    }

    public String getSaleId() {
        return arguments.get(PARAM_SALEID);
    }

    public boolean isForceChildSelection() {
        // Only the exact value "1" counts; a missing parameter, "true" or "0" all give false.
        return TextUtils.equals(arguments.get(PARAM_FORCECHILDSELECTION), "1");
    }

    public HashMap<String, String> getRefinements() {
        return refinements;
    }

    private String normalizeUri(Uri uri) {
        String fragment = uri.getFragment();
        if (TextUtils.isEmpty(fragment)) {
            return uri.toString();
        } else {
            // this is for urls whose fragment already carries its own path and query
            if (fragment.contains(QUERY_CHAR)) {
                // For the fragment "d?asin=B1" this yields URI_BASE + "d?asin=B1", which has the
                // single path segment "d" and the query asin=B1.
                return URI_BASE + fragment;
            } else {
                // A fragment without "?", such as "page=s&dept=x", is taken as a bare query
                // string. The path is then empty, so the page comes from the "page" argument.
                return URI_WITHQUERY + fragment;
            }
        }
    }

    private DeepLinkPageType getPageTypeForUri(Uri uri) {
        String uriPageName = getPageTypeNameFromUri(uri);

        for (DeepLinkPageType type : DeepLinkPageType.values()) {
            if (TextUtils.equals(uriPageName, type.getName()))
                return type;
        }

        // Always return something instead of returning null.
        return DeepLinkPageType.GATEWAY;
    }

    private String getPageTypeNameFromUri(Uri uri) {
        if (isReferralPage(uri)) {
            return DeepLinkPageType.REFERRALS.getName();
        }

        // Zero segments use the "page" argument, one segment is the name itself, and more than one
        // gives null, which selects GATEWAY.
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 0) {
            return arguments.get("page");
        } else if (pathSegments.size() == 1) {
            return pathSegments.get(0);
        } else {
            return null;
        }
    }

    /**
     * @return Return true if the uri is a referral page.
     */
    private boolean isReferralPage(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // A referral link either has no path and a "referrals" parameter with any value, or has
        // "referralpage" as its first segment even when more segments follow. This check runs
        // before the segment-count rules, so such multi-segment links are not mapped to GATEWAY.
        return (pathSegments.size() == 0 && arguments.containsKey("referrals")) || (pathSegments.size() >= 1 && pathSegments.get(0).equals("referralpage"));
    }

    @TargetApi(11)
    private static Set<String> getQueryParameterNames(Uri normalizedUri) {
        // Uri.getQueryParameterNames exists only from API level 11, so older devices go through
        // UriBackport.
        if (Build.VERSION.SDK_INT >= 11)
            return normalizedUri.getQueryParameterNames();
        else
            return new UriBackport(normalizedUri).getQueryParameterNames();
    }
}
