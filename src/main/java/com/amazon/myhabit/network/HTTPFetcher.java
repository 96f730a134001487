/*
 * Performs one HTTP GET or POST with Apache HttpClient and keeps the result on the instance.
 * Callers add params and headers, then call execute, which waits briefly for connectivity, builds
 * the request and hands it to executeRequest. executeRequest sets timeouts, gzip handling and
 * session cookies, sends the request and syncs cookies back to the WebView CookieManager. It also
 * turns error statuses into exceptions, reads max-age from Cache-Control and passes the body to
 * processResponse, which subclasses override to choose what happens to the body.
 */
package com.amazon.myhabit.network;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.exception.DeprecatedClientException;
import com.amazon.myhabit.exception.HTTPOperationNotSuccessful;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.time.StopWatch;
import com.amazon.myhabit.utils.ConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HTTPFetcher {

    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * Query or form parameters in insertion order; execute URL-encodes the values but not the
     * names.
     */
    private List<NameValuePair> params;

    protected String url;

    private int responseCode;
    private String message;
    private String responseString;
    /**
     * Set only by subclasses or setInputStream; the base processResponse leaves it untouched.
     */
    protected InputStream inputStream;

    private HttpEntity entity;

    private static final int CONNECTION_TIMEOUT_SECONDS = 20;

    /**
     * -1 means no usable max-age was found; executeRequest sets it from Cache-Control.
     */
    private int maxAgeSeconds = -1;

    public enum RequestMethod {
        GET, POST
    };

    private List<NameValuePair> headers;

    /**
     * Every request starts with charset, User-Agent and Connection headers; headers added later
     * are appended and do not replace these.
     */
    public HTTPFetcher(String url) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
        addHeader("charset", "utf-8");
        addHeader("User-Agent", Services.getUserAgent());
        addHeader("Connection", "Keep-Alive");
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void execute(RequestMethod method) throws Exception {

        // On Gingerbread and later this also holds for POST, so only older devices limit the
        // header to GET.
        if (method == RequestMethod.GET || Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            addHeader("Expect", "100-continue");
        }

        // Polls connectivity every 100 ms up to 50 times, about 5 seconds, then goes on either
        // way; the request is still attempted if no connection appeared.
        if (!ConnectionUtil.isConnected(ApplicationEx.getAppContext())) {
            StopWatch timeTakenToEstablishConnection = new StopWatch();
            int numTries = 1;
            while (!ConnectionUtil.isConnected(ApplicationEx.getAppContext()) && numTries <= 50) {
                Log.d("HTTPFetcher", "Waiting for 100ms until a network connection has been established.");
                Thread.sleep(100);
                numTries++;
            }
            MetricType event;
            if (ConnectionUtil.isConnected(ApplicationEx.getAppContext())) {
                 event = MetricType.TimeWaitedForNetworkConnetion;
            }else{
                event = MetricType.NetworkConnectionWasNeverEstablished;
            }

            // RetryCount is numTries, one more than the sleeps taken: connecting after 3 sleeps
            // reports 4, and giving up reports 51.
            MetricLoggerFactory.getInstance().publishEvent("Application", event.name(),
                                "TimeTakenMillis="+timeTakenToEstablishConnection.ellapsedTime().printAmountOfTimeInMilliseconds()+",RetryCount="+numTries);

        }      
        // Setup the parameters
        String combinedParams = "";
        // Builds name=value pairs joined by '&'. For example, q="a b" and page=2 give
        // "q=a+b&page=2", since URLEncoder turns the space into '+'.
        if (!params.isEmpty()) {
            for (final NameValuePair nameVal : params) {
                String paramString = (nameVal.getName()) + '=' + URLEncoder.encode(nameVal.getValue(), "UTF-8");
                if (combinedParams.length() > 1) {
                    combinedParams += "&" + paramString;
                } else {
                    combinedParams += paramString;
                }
            }
        }

        HttpUriRequest request = null;
        if (method.equals(RequestMethod.GET)) {
            request = new HttpGet(url + '?' + combinedParams);
        } else {
            final HttpPost tempRequest = new HttpPost(url);
            // POST sends the same encoded string as a form body instead of in the URL.
            tempRequest.setEntity(new StringEntity(combinedParams));
            tempRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request = tempRequest;
        }

        // Add all of the headers to the request
        for (final NameValuePair h : headers) {
            // Added after the method-specific Content-Type, so a caller header with the same name
            // is added alongside it rather than replacing it.
            request.addHeader(h.getName(), h.getValue());
        }

        // Execute the request
        executeRequest(request);

    }

    private void executeRequest(HttpUriRequest request) throws Exception {
        // A new client per call, so neither connections nor the client's cookie store carry over
        // between requests; session state travels only through CookieManager.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_SECONDS * 1000);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout
        // for waiting for data
        HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT_SECONDS * 1000);

        client.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context) {
                // Adds gzip only when the caller has not set Accept-Encoding itself.
                if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
                    request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
                }
            }

        });

        client.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }

                final Header ceheader = entity.getContentEncoding();
                if (ceheader == null) {
                    return;
                }

                final HeaderElement[] codecs = ceheader.getElements();
                for (final HeaderElement codec : codecs) {
                    // A content-encoding element named gzip, in any letter case, swaps in an
                    // entity that decompresses on read; other encodings pass through unchanged.
                    if (codec.getName().equalsIgnoreCase(ENCODING_GZIP)) {
                        response.setEntity(new InflatingEntity(response.getEntity()));
                        return;
                    }
                }
            }

        });

        // CookieSyncManager must exist before the sync call later in this method.
        CookieSyncManager.createInstance(ApplicationEx.getAppContext());
        if (CookieManager.getInstance().getCookie(Services.getHost()) != null) {

            // Add the x-amzn-auth header to authenticate the customer.
            String sessionIDcookie = CookieManager.getInstance().getCookie(Services.getHost());
            request.addHeader("Cookie", CookieManager.getInstance().getCookie(Services.getHost()));

            if (sessionIDcookie.indexOf("session-id=") != -1) {
                // Get the obfuscated token that comes after "session-id=" and before the first semi-colon.
                String obfuscatedToken;

                // Takes the text between "session-id=" and the next ';', or up to the end when no
                // ';' follows. For "a=1; session-id=123-45; b=2" the header value is "123-45".
                if (sessionIDcookie.indexOf(";", sessionIDcookie.indexOf("session-id=")) != -1) {
                    obfuscatedToken = sessionIDcookie.substring(sessionIDcookie.indexOf("session-id=")
                                    + "session-id=".length(), sessionIDcookie.indexOf(";",
                                    sessionIDcookie.indexOf("session-id=")));
                }

                else {
                    obfuscatedToken = sessionIDcookie.substring(sessionIDcookie.indexOf("session-id=")
                                    + "session-id=".length());
                }
                request.addHeader("x-amzn-auth", obfuscatedToken);
            }
        }

        // Cookies the client received are written back under the request host, so the next
        // request, which uses a fresh client, sends them through CookieManager.
        HttpResponse response = client.execute(request);
        // Copy the cookies from the http client into the CookieManager
        List<Cookie> cookies = client.getCookieStore().getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                CookieManager.getInstance().setCookie(request.getURI().getHost(), cookieString);
            }
        }
        CookieSyncManager.getInstance().sync();
        responseCode = response.getStatusLine().getStatusCode();

        // In debug builds with the simulate flag on, every response, even a 200, becomes a
        // force-upgrade exception.
        if (ApplicationEx.isDebug && FeatureChecker.shouldSimulateForceUpgrade()) {
            throwDeprecatedClientException("Testing upgrade", "You configured shouldSimulateForceUpgrade to true");
        } else if (responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_NO_CONTENT) {
            final InputStream instream = response.getEntity().getContent();
            final String errorString = convertStreamToString(instream);

            // We expect 412 for ForceUpgrade
            if ( responseCode == HttpStatus.SC_PRECONDITION_FAILED ) {
                // Convert to JSON
                final JSONObject json = new JSONObject(errorString);
                final String message = json.optString("errorMsg");
                final String title = json.optString("title");
                final String policy = json.optString("policy");

                if("ForceUpgrade".equals(policy)) {
                    throwDeprecatedClientException(title, message);
                }
            }

            instream.close();
            throw new HTTPOperationNotSuccessful(request.getURI(), responseCode, response.getStatusLine()
                            .getReasonPhrase(), errorString);
        }

        message = response.getStatusLine().getReasonPhrase();

        entity = response.getEntity();
        // Only the first Cache-Control header is read, and only when its whole value starts with
        // max-age. "max-age = 300" gives 300 once spaces are removed, while "no-cache,
        // max-age=300" or "max-age=300,private" leave -1.
        Header headers[] = response.getHeaders("Cache-Control");
        if(headers.length > 0){
            Header h = headers[0];
            String cache = h.getValue();
            if(cache != null){
                //remove spaces, just in case
                cache = cache.replaceAll("\\s","");
                if(cache.startsWith("max-age=")){
                    String result = cache.substring("max-age=".length());
                    try{
                        maxAgeSeconds = Integer.parseInt(result);
                    }catch(NumberFormatException nfe){
                        //never mind, fall back to default
                    }
                }
            }
        }

        processResponse(entity);
    }

    /**
     * Publishes on the app bus before throwing, so subscribers learn of the upgrade even if the
     * caller catches the exception.
     */
    void throwDeprecatedClientException(final String title, final String message) throws DeprecatedClientException {
        final DeprecatedClientException deprecatedClientException = new DeprecatedClientException(title, message);
        ApplicationEx.bus.publish(deprecatedClientException);
        throw deprecatedClientException;
    }


    /**
     * Package-private hook, called once per successful execute; with a null entity, responseString
     * keeps its previous value.
     */
    void processResponse(final HttpEntity entity) throws Exception {
        if (entity != null) {
            final InputStream instream = entity.getContent();
            responseString = convertStreamToString(instream);

            // Closing the input stream will trigger connection release
            instream.close();

        }

    }

    /**
     * Needs a completed execute, because entity is only set there.
     */
    public InputStream getAnInputStream() throws IllegalStateException, IOException {
        return entity.getContent();
    }

    /**
     * Reads line by line and rejoins with '\n', so "\r\n" breaks become '\n' and every line, the
     * last included, ends with '\n'; an empty stream gives "". Bytes are decoded with the platform
     * default charset, and the stream is closed afterwards even on error.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        /*
         * To convert the InputStream to String we use the BufferedReader.readLine() method. We iterate until the
         * BufferedReader return null which means there's no more data to read. Each line will appended to a StringBuilder
         * and returned as String.
         */
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + '\n');
            }
        } finally {
            try {
                is.close();
            } catch (final IOException e) {
                Log.e("com.amazon.myhabit.network", "Exception in HTTPFetcher-convertStreamToString", new Throwable(
                                e.getLocalizedMessage()));
            }
        }
        return sb.toString();
    }

    public String getResponseString() {
        return responseString;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each getContent call wraps a fresh read of the underlying content in a
            // GZIPInputStream, so data is inflated as it is read.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // -1 signals an unknown length, since the inflated size differs from the compressed
            // length sent over the wire.
            return -1;
        }
    }

    /**
     * Seconds taken from the last response's Cache-Control max-age, or -1.
     */
    public int getMaxAgeSeconds(){
        return maxAgeSeconds;
    }

}
