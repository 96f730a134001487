/*
 * Shadows WebView by keeping a pending URL, a list of loaded pages and the index of the shown one.
 * loadUrl only records the request. The web step and tapLink drive loadPending, which calls
 * navigate to fetch the page, then open to add it to the history, then show to fire the client's
 * callbacks. Data loads and javascript: URLs are posted to the main looper and take effect only
 * when it runs. Each page builds its Rhino scope lazily and drops it whenever it is shown again.
 */
package com.amazon.myhabit.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WebView engine, which draws nothing under Robolectric (see README, step "web"). A
 * page the app asks for is fetched at the "web" step, with CookieManager's cookies; the answer's
 * cookies go back into CookieManager, each redirect is handed to the WebView's client
 * (shouldOverrideUrlLoading, then onPageStarted and onPageFinished on the page that loads) and a
 * meta refresh is followed as a device follows it. HTML the app hands over as data (loadData,
 * loadDataWithBaseURL) needs no fetch: it loads as the main looper runs and is shown as a fetched
 * page is. The page's form is sent with the user's fields; a tap on a link navigates as a device
 * does. The javascript: URLs that the app loads run in Rhino against the page the server sent,
 * with alert() reaching the WebChromeClient. History keeps the pages shown, so back goes to the
 * page before.
 */
@Implements(WebView.class)
public class WebEngine extends ShadowWebView {

    /**
     * Matches a delay, a semicolon and "url=" with its target; "0; URL=/home" captures "/home". A
     * content holding only a delay, such as "5", does not match, so no refresh is followed.
     */
    private static final Pattern REFRESH = Pattern.compile("\\s*\\d+\\s*;\\s*url=(.+)", Pattern.CASE_INSENSITIVE);

    /**
     * The real WebView this shadow belongs to; it is passed to every client callback.
     */
    @RealObject
    private WebView view;

    /** A URL the app asked for that has not been fetched yet. */
    private String pending;
    /**
     * current indexes pages and is -1 while nothing has loaded. Entries after current are forward
     * pages, which open discards.
     */
    private final List<Page> pages = new ArrayList<Page>();
    private int current = -1;

    private static final class Page {
        final String url;
        final Document document;
        /**
         * Built on first use by evaluate and reset to null by show, so the page's scripts run
         * again after the page is shown again.
         */
        Scriptable scope;

        Page(String url, Document document) {
            this.url = url;
            this.document = document;
        }
    }

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        // The script is posted rather than run at once, so it runs when the main looper is next
        // idled. It leaves pending alone, so a load already asked for still happens.
        if (url.startsWith("javascript:")) {
            final String script = url.substring("javascript:".length());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluate(script);
                }
            });
        } else {
            // Each call overwrites pending, so when several loads are asked for before a web step,
            // only the last one is fetched.
            super.loadUrl(url, headers);
            pending = url;
        }
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    /** The HTML is the page, at the base URL (about:blank without one), in place of a page asked for. */
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, final String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Clearing pending drops any URL asked for earlier, so the next web step fetches nothing;
        // the HTML is opened only when the posted task runs.
        pending = null;
        final String url = baseUrl == null ? "about:blank" : baseUrl;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                open(new Page(url, Jsoup.parse(data, url)));
            }
        });
    }

    /**
     * The height of the shown page in CSS pixels: a line of 20 (16px type) for each of its texts.
     * The engine draws no HTML, so lines are not wrapped.
     */
    @Implementation
    protected int getContentHeight() {
        // For example, five texts give 100.
        return texts().size() * 20;
    }

    /** The view takes the frame its parent lays it out in, which the engine's view delegate sets on a device. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Calls View's own setFrame directly, bypassing the shadowed method, so the real layout
        // bookkeeping runs.
        return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    private interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected String getUrl() {
        // While a load is pending, the URL comes from super, which recorded the last request;
        // otherwise it is the shown page's URL.
        return current >= 0 && pending == null ? pages.get(current).url : super.getUrl();
    }

    @Implementation
    protected String getTitle() {
        // Null before any page has loaded; jsoup gives "" for a page with no title element.
        return current >= 0 ? pages.get(current).document.title() : null;
    }

    @Implementation
    protected boolean canGoBack() {
        return current > 0;
    }

    /** The page before, from the back-forward cache: the client sees it load again. */
    @Implementation
    protected void goBack() {
        // Only the index moves back; forward pages stay in the list until the next open. Clearing
        // pending drops a queued load, and show fires the callbacks again.
        if (current > 0) {
            current--;
            pending = null;
            show(pages.get(current));
        }
    }

    /**
     * The "web" step: what the app asked to load loads; then, with fields, or on a page that was
     * already shown, the user sends the page's form with those fields.
     */
    public void web(Map<String, String> fields) throws IOException {
        // Read before loadPending, which clears pending.
        boolean pageWasAskedFor = pending != null;
        loadPending();
        // A first web step with no fields, on a requested load, only loads the page; a second one
        // with no fields then sends the form with its own values.
        if (fields != null || !pageWasAskedFor) {
            Page page = page();
            Element form = page == null ? null : page.document.selectFirst("form");
            if (form == null) {
                throw new AssertionError("No form on the page " + (page == null ? "(none)" : page.url));
            }
            // With no fields, an empty map is passed, so the form is sent with the values it
            // already holds.
            submit(page, form, fields == null ? new LinkedHashMap<String, String>() : fields);
        }
    }

    /** A tap on the link with this text on the shown page; false if the page has none. */
    public boolean tapLink(String text) throws IOException {
        Page page = page();
        if (page == null) {
            return false;
        }
        // The first link whose trimmed text equals the argument exactly wins.
        for (Element a : page.document.select("a[href]")) {
            if (a.text().trim().equals(text)) {
                // follow lets the client take the URL over; loadPending then fetches anything the
                // callbacks asked for.
                follow(resolve(page.url, a.attr("href")));
                loadPending();
                return true;
            }
        }
        return false;
    }

    /** The texts of the shown page, one a line: headings, paragraphs, table rows, buttons, innermost blocks. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        Page page = page();
        if (page != null) {
            for (Element e : page.document.body().select("h1,h2,p,tr,button,div:not(:has(h1,h2,p,tr,button,div))")) {
                if (!e.text().trim().isEmpty()) {
                    out.add(e.text().trim());
                }
            }
        }
        return out;
    }

    private Page page() {
        return current >= 0 ? pages.get(current) : null;
    }

    private void loadPending() throws IOException {
        // This is a loop because callbacks and posted tasks may call loadUrl during navigate.
        // pending is cleared before each fetch so that a new request made during it is seen on the
        // next pass.
        while (pending != null) {
            String url = pending;
            pending = null;
            navigate(url, null);
        }
    }

    /** A navigation that the page starts (link, meta refresh): the client may take it over. */
    private void follow(String url) throws IOException {
        // When the client returns true, nothing is fetched and the shown page stays.
        if (!client().shouldOverrideUrlLoading(view, url)) {
            navigate(url, null);
        }
    }

    private void submit(Page page, Element form, Map<String, String> fields) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        // Starts from each named field's current value, including values scripts wrote through
        // FormElement, then lets the user's fields replace or add by name in form order. Inputs
        // user="" and token="t1" with fields {user=a} give "user=a&token=t1".
        for (Element input : form.select("input[name],textarea[name]")) {
            values.put(input.attr("name"), input.val());
        }
        values.putAll(fields);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // URLEncoder uses form encoding, so a space becomes "+".
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // An empty action sends the form back to the page's own URL.
        String action = resolve(page.url, form.attr("action").isEmpty() ? page.url : form.attr("action"));
        if ("post".equalsIgnoreCase(form.attr("method"))) {
            navigate(action, body.toString());
        } else {
            follow(action.replaceAll("\\?.*", "") + "?" + body);
        }
        loadPending();
    }

    /** Fetches a URL (a POST when there is a body), following redirects through the client. */
    private void navigate(String url, String postBody) throws IOException {
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are handled by hand so that each hop is offered to the client and the
            // cookies set on each hop are stored.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
            // Cookies are looked up for the current hop's URL, so a cookie set by an earlier hop
            // is sent on the next one.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    storeCookies(url, header.getValue());
                }
            }
            String location = connection.getHeaderField("Location");
            // For a status of 400 or more, the body comes from the error stream, so an error page
            // is still shown; a null stream reads as "".
            String html = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            // A 3xx without a Location header is shown as a page. A redirect drops the POST body,
            // so the next hop is a GET; if the client takes the URL over, nothing is shown.
            if (status >= 300 && status < 400 && location != null) {
                url = resolve(url, location);
                postBody = null;
                if (client().shouldOverrideUrlLoading(view, url)) {
                    return;
                }
                continue;
            }
            Page page = new Page(url, Jsoup.parse(html, url));
            open(page);
            // Runs the tasks that the page callbacks posted before the refresh is considered. The
            // refresh is followed only if nothing is pending, so the app's own load wins, and its
            // delay is ignored.
            ShadowLooper.idleMainLooper();
            Element refresh = page.document.selectFirst("meta[http-equiv=refresh]");
            Matcher m = refresh == null ? null : REFRESH.matcher(refresh.attr("content"));
            if (m != null && m.matches() && pending == null) {
                follow(resolve(url, m.group(1).trim()));
            }
            return;
        }
    }

    /** A page that loaded: it follows the shown one in the history, in place of any pages after it. */
    private void open(Page page) {
        // Drops the forward entries: with pages [A, B, C] and current 0, opening D leaves [A, D]
        // with current 1.
        while (pages.size() > current + 1) {
            pages.remove(pages.size() - 1);
        }
        pages.add(page);
        current++;
        // Keeps ShadowWebView's own history in step with pages.
        pushEntryToHistory(page.url);
        show(page);
    }

    /**
     * The page shows: the client sees it load; the view takes the content's height when laid out
     * with wrap_content (AbsoluteLayout's measure takes the minimum height) and is drawn again.
     */
    private void show(Page page) {
        page.scope = null;
        client().onPageStarted(view, page.url, null);
        client().onPageFinished(view, page.url);
        // Converts CSS pixels to device pixels: 100 CSS pixels at density 2.0 gives a minimum
        // height of 200.
        view.setMinimumHeight(Math.round(getContentHeight() * view.getResources().getDisplayMetrics().density));
        view.invalidate();
    }

    private WebViewClient client() {
        WebViewClient client = getWebViewClient();
        // With no client set, a fresh WebViewClient receives the callbacks, so the callers need no
        // null checks.
        return client != null ? client : new WebViewClient();
    }

    /**
     * Android's cookie store drops a cookie whose Set-Cookie says Max-Age=0; Robolectric's keeps
     * the old one, so the engine drops it.
     */
    private static void storeCookies(String url, List<String> headers) {
        CookieManager manager = CookieManager.getInstance();
        for (String header : headers) {
            // The cookie name is the text before the first '='. The Max-Age check removes spaces
            // and lowercases first, so "; Max-Age=0" matches.
            String name = header.substring(0, header.indexOf('=')).trim();
            if (header.replace(" ", "").toLowerCase().contains(";max-age=0")) {
                String all = manager.getCookie(url);
                // Clears the whole store, then sets back each cookie getCookie returned for this
                // URL except the one being dropped.
                manager.removeAllCookie();
                for (String cookie : all == null ? new String[0] : all.split(";")) {
                    if (!cookie.trim().startsWith(name + "=")) {
                        manager.setCookie(url, cookie.trim());
                    }
                }
            } else {
                manager.setCookie(url, header);
            }
        }
    }

    private static String resolve(String base, String href) {
        return href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : URI.create(base).resolve(href).toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }

    // ---- JavaScript ----

    /** Runs a javascript: URL on the shown page (an empty page before the first one loads). */
    private void evaluate(String script) {
        Page page = page();
        if (page == null) {
            // The temporary page is not added to the history, so its scope is built again on every
            // call.
            page = new Page("about:blank", Jsoup.parse(""));
        }
        Context cx = Context.enter();
        try {
            // Level -1 makes Rhino interpret the script rather than compile it to Java classes.
            cx.setOptimizationLevel(-1);
            if (page.scope == null) {
                page.scope = scope(cx, page);
            }
            // The scope is reused for the page, so globals defined by earlier javascript: URLs
            // stay until show resets it.
            cx.evaluateString(page.scope, script, page.url, 1, null);
        } finally {
            Context.exit();
        }
    }

    /** The page's scope: alert(), a document with its title and elements by id, then its scripts. */
    private Scriptable scope(Context cx, final Page page) {
        final ScriptableObject scope = cx.initStandardObjects();
        ScriptableObject.putProperty(scope, "alert", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Only the first argument is shown, converted with JavaScript's string rules; with
                // no arguments the message is "undefined".
                alert(page.url, args.length == 0 ? "undefined" : Context.toString(args[0]));
                return Context.getUndefinedValue();
            }
        });
        ScriptableObject document = (ScriptableObject) cx.newObject(scope);
        // The title is copied once when the scope is built and is not kept in step with the page
        // afterwards.
        ScriptableObject.putProperty(document, "title", page.document.title());
        ScriptableObject.putProperty(document, "getElementById", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Element e = page.document.getElementById(Context.toString(args[0]));
                // Any element with the id is wrapped, whatever its tag; with no match the script
                // gets null.
                return e == null ? null : new FormElement(e);
            }
        });
        ScriptableObject.putProperty(scope, "document", document);
        // Only inline scripts run, in document order, after alert and document are defined. A
        // script that throws propagates out of evaluate.
        for (Element script : page.document.select("script:not([src])")) {
            cx.evaluateString(scope, script.data(), page.url, 1, null);
        }
        return scope;
    }

    private void alert(String url, String message) {
        WebChromeClient chrome = getWebChromeClient();
        if (chrome != null) {
            // The receiver does nothing, so the chrome client's confirm or cancel has no effect.
            chrome.onJsAlert(view, url, message, new JsResult(new JsResult.ResultReceiver() {
                @Override
                public void onJsResultComplete(JsResult result) {
                }
            }));
        }
    }

    /** An input or textarea seen from a script: its value reads and writes the page's form. */
    private static final class FormElement extends ScriptableObject {
        private final Element element;

        FormElement(Element element) {
            this.element = element;
        }

        @Override
        public String getClassName() {
            return "HTMLElement";
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Only "value" maps onto the element; any other property is an ordinary JavaScript
            // property of the wrapper.
            if ("value".equals(name)) {
                return element.val();
            }
            return super.get(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if ("value".equals(name)) {
                element.val(Context.toString(value));
            } else {
                super.put(name, start, value);
            }
        }
    }
}
