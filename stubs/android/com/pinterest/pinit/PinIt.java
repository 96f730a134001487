/*
 * Plain stand-in for the Pinterest "Pin It" SDK (com.pinterest.pinit), which no registry serves.
 * A pin is handed to the system as a VIEW intent on Pinterest's pin-creation web address, built
 * from the page link, the image and the description.
 */
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PinIt {

    private static final String PIN_CREATE_ADDRESS = "https://www.pinterest.com/pin/create/button/";

    private static String partnerId;
    private static boolean debugMode;

    private String url;
    private String imageUrl;
    private String description;

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void doPinIt(Context context) {
        Uri.Builder address = Uri.parse(PIN_CREATE_ADDRESS).buildUpon();
        if (url != null) {
            address.appendQueryParameter("url", url);
        }
        if (imageUrl != null) {
            address.appendQueryParameter("media", imageUrl);
        }
        if (description != null) {
            address.appendQueryParameter("description", description);
        }
        Uri pin = address.build();
        if (debugMode) {
            Log.d("PinIt", "Pinning for partner " + partnerId + ": " + pin);
        }
        // Always opens the web page; the Pinterest SDK first hands the pin to the installed
        // Pinterest app when there is one.
        context.startActivity(new Intent(Intent.ACTION_VIEW, pin));
    }
}
