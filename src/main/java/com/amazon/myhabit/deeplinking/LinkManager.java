/*
 * Decides how the app opens a tapped link, then launches it. handleLink fills in a missing host,
 * unwraps redirect links and takes the ref tag, then classifies the link with identifyLinkType. A
 * deep link is rebuilt from its fragment and resolved through DeepLinkingToAnyLocation, an
 * external link goes to an ACTION_VIEW intent, and an internal one opens in WebViewActivity. A
 * link to another marketplace restarts the splash screen with a locale-prefixed URI. The
 * marketplace check runs before the external check, so a listed other-marketplace host is never
 * treated as external.
 */
package com.amazon.myhabit.deeplinking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.SplashScreenActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LinkManager {
    enum LinkType {
        DEEP,
        INTERNAL,
        EXTERNAL,
        CHANGE_MARKETPLACE;
    }

    /**
     * Example: a link on the app host with path "/" and fragment "d?asin=1" is DEEP. The same link
     * with path "/help/faq" is INTERNAL, because whitelisted paths stay in the web view even when
     * a fragment is present.
     */
    protected static LinkType identifyLinkType(Uri uri, Context context) {
        if (isFromDifferentMarketplace(context, uri)) {
            return LinkType.CHANGE_MARKETPLACE;
        }
        else if (isExternalLink(context, uri)) {
            return LinkType.EXTERNAL;
        }
        else if (!TextUtils.isEmpty(uri.getFragment()) && !hasInternalPath(uri)) {
            return LinkType.DEEP;
        }
        else {
            return LinkType.INTERNAL;
        }
    }

    static boolean isFromDifferentMarketplace(Context context, Uri link) {
        String[] marketplaces = context.getResources().getStringArray(R.array.multimarketplace_hosts);
        String currentMarketplace = context.getString(R.string.hostname);

        // Returns true as soon as the host equals a listed marketplace other than the current
        // hostname. A host missing from the list, or equal to the current one, gives false.
        for (String marketplace : marketplaces) {
            if (marketplace.equals(link.getHost())) {
                // if the host is known marketplace but not the current one, then we have a link from different marketplace
                if (!marketplace.equals(currentMarketplace)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isExternalLink(Context context, Uri link) {
        String host = Services.getHost();
        String localeHost = context.getString(R.string.locale_host);
        // A link is external only when its host neither equals the app host, ignoring case, nor
        // contains the locale_host string. Any host containing that string counts as not external.
        return !isAppHost(host, link.getHost()) &&
                !link.getHost().contains(localeHost);
    }

    private static boolean isAppHost(String host, String linkHost) {
        // Services.getHost() may be a full URL or a bare host name. When parsing it yields no
        // host, the raw string is compared instead.
        String appHost = Uri.parse(host).getHost();
        if (appHost == null) {
            appHost = host;
        }
        return appHost.equalsIgnoreCase(linkHost);
    }

    /**
     * Checks if the uri is linking to a item that is needed to always be linked internally.
     */
    private static boolean hasInternalPath(Uri link) {
        boolean inWhitelist = false;
        // check if the link has a whitelisted internal path
        if (link.getPath() != null) {
            List<String> whitelist = Arrays.asList("/help", "/your-account", "/my-account");
            for (String path : whitelist) {
                // This is a prefix match, so "/helpful" also matches "/help". The loop breaks on
                // the first match so that a later miss cannot reset the flag to false.
                inWhitelist = link.getPath().startsWith(path);
                if (inWhitelist) {
                    break;
                }
            }
        }
        return inWhitelist;
    }

    public static Uri resolvePath(String pathWithoutHost) {
        // if it starts with / add the host
        if (pathWithoutHost.startsWith("/")) {
            // Only paths starting with "/" get the secure host prefixed; anything else, including
            // a full URL, is parsed as given.
            pathWithoutHost = Services.getSecureHost() + pathWithoutHost;
        }

        return Uri.parse(pathWithoutHost);
    }

    private static Uri convertToDeepLink(Uri uri) {
        // Only the fragment survives: it is substituted into the deep_link_format string, and the
        // original host, path and query are dropped.
        String uriString = String.format(StringUtil.getDisplayString(R.string.deep_link_format), uri.getFragment());
        return Uri.parse(uriString);
    }
    
    static Uri convertIntoDeepLinkMultiMarketplace(Uri uri) {
        // Takes the first two characters of the host, upper-cased with Locale.US so the result
        // does not depend on the device locale. For example, host "xy.sample" becomes authority
        // "locale_XY", which extractLocale later reads back.
        String marketplace = uri.getHost().substring(0, 2).toUpperCase(Locale.US);
        return uri.buildUpon().authority("locale_" + marketplace).build();
    }

    public static void handleLink(Uri uri, Context context) {
        if (TextUtils.isEmpty(uri.getHost())) {
            // A host-less link such as "/help" is prefixed with the app host so that the host
            // checks below have a value to compare.
            uri = Uri.parse(Services.getHost() + uri.toString());
        }
        Uri link = new DeepLinkingToAnyLocation().getLocationForAnyLink(uri);
        // The ref tag is read from the unwrapped link, so a ref inside a redirect's embedded URL
        // is found.
        String ref = new DeepLinkingToAnyLocation().extractReftag(link);

        if (link != null) {
            LinkType linkType = identifyLinkType(link, context);
            switch (linkType) {
                case DEEP:
                    // links that carry the location in the hash fragment
                    try {
                        Uri deepLink = convertToDeepLink(link);
                        Intent deep = new DeepLinkingToAnyLocation().extractIntentFromDeepLink(deepLink, context);
                        if (ref != null) {
                            deep.putExtra("reftag", ref);
                        }
                        context.startActivity(deep);
                    } catch (Exception e) {
                        MetricLoggerFactory.getInstance().publishException("Application", MetricType.InvalidScheduledBannerLink, e);
                    }
                    break;
                case EXTERNAL:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, link);
                    context.startActivity(browserIntent);
                    break;
                case INTERNAL:
                    String linkStr = link.toString();
                    WebViewActivity.start(context, linkStr);
                    break;
                case CHANGE_MARKETPLACE:
                    Intent intent = new Intent(context, SplashScreenActivity.class);
                    // CLEAR_TOP removes any activities above an existing splash screen in the
                    // task, so that instance ends up on top and receives the locale-prefixed link.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(convertIntoDeepLinkMultiMarketplace(link));
                    context.startActivity(intent);
                    MetricLoggerFactory.getInstance().addCounter("DeepLinkChangeMarketplace", 1);
                    break;
                default:
                    // we should never get here
                    ApplicationEx.getCurrent().shouldNotHappen("Cannot identify link: " + uri.toString());
                    break;
            }
        }
    }
}
