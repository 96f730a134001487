package com.amazon.myhabit.webview;

import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.json.JsonToaster;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewSchemeDataModel {
    public static final String MYHABIT_PROTOCOL = "myhabit://";
    /**
     * These are the known action names; parse stores any action string without checking it against
     * them.
     */
    public static class Actions{
        public static final String SHARE = "share";
        public static final String SELECT_LOCALE = "selectMarketplace";
        public static final String SELECT_EMAILS = "selectEmailsFromAddressBook";
        public static final String OPEN_SOCIAL_WEBSITES = "openSocialWebsite";
    }

    final String action;// name of native callback to execute
    final String viewId;
    final String jsCallback;

    final Map<String, String> parameter;// parameters as map, parsed from a JSON object

    public static WebViewSchemeDataModel parse(String urlstring){
        WebViewSchemeDataModel model = null;
        if(urlstring !=null && urlstring.startsWith(MYHABIT_PROTOCOL)){
            String jsonstring = urlstring.substring(MYHABIT_PROTOCOL.length());
            // URL decode the JSON payload before parsing it
            try {
                jsonstring = URLDecoder.decode(jsonstring, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                // After this report, the undecoded text is still passed to the JSON parser.
                ApplicationEx.getCurrent().shouldNotHappen("Invalid encoding in ctor for url: " + jsonstring);
            }
            try {
                JSONObject header = new JSONObject(jsonstring);
                String action = header.optString("action");
                String viewId = header.optString("viewId");
                // The JSON key is spelled "jsCallBack", with a capital B, unlike the field name.
                String jsCallback = header.optString("jsCallBack");
                // A nested object here comes back as its JSON text, which the constructor then
                // parses into the map.
                String parameter = header.optString("parameter");
                model = new WebViewSchemeDataModel(action, viewId, jsCallback, parameter);
            } catch (JSONException e) {
                // Invalid JSON only prints the stack trace, so parse returns null.
                e.printStackTrace();
            }
        }
        return model;
    }

    public WebViewSchemeDataModel(final String action, final String viewId, final String jsCallback, final String parameter){
        this.action = action;
        this.viewId = viewId;
        this.jsCallback = jsCallback;

        Map<String, String> theParam = null;
        // A null or empty parameter leaves the map null, so callers of getParameter must handle
        // null.
        if(!TextUtils.isEmpty(parameter)){
            try {
                TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {};
                InputStream is = new ByteArrayInputStream(parameter.getBytes("UTF-8"));
                // For example, a parameter of {"url":"x"} becomes a map with one entry, url mapped
                // to x.
                theParam = JsonToaster.INSTANCE.parseGenericType(is, token);
            } catch (UnsupportedEncodingException e) {
                ApplicationEx.getCurrent().shouldNotHappen("Invalid encoding for params: " + parameter);
            }
        }
        this.parameter = theParam;
    }

    public String getAction() {
        return action;
    }

    public String getViewId() {
        return viewId;
    }

    public String getJsCallback() {
        return jsCallback;
    }

    public Map<String, String> getParameter() {
        return parameter;
    }

}
