/*
 * Boots the app process and keeps process-wide state in static fields that activities, services
 * and models read directly. onCreate resolves the content-provider paths, the debug flag and the
 * target environment. initializeApplication then sets the user agent and service host, clears
 * cached products, filters and cart, and replays metrics and a crash file left by the previous
 * run. Startup ends with a mobile app config request whose first outcome is tracked in a promise.
 * The shared listener settles that promise on the first response, schedules five-minute refreshes,
 * and on a first failure shows a blocking retry dialog.
 */
package com.amazon.myhabit;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.VideoView;

import com.amazon.device.ads.AmazonOOAdRegistration;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.DebugActivity;
import com.amazon.myhabit.activity.cart.CartStateManagerFactory;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.android.ui.ScreenSize;
import com.amazon.myhabit.concurrency.promises.ManuallyManagedPromise;
import com.amazon.myhabit.concurrency.promises.PromiseOfOperationOutcome;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.entities.DynamicMessage;
import com.amazon.myhabit.entities.gateway.Asin;
import com.amazon.myhabit.entities.gateway.cAsin;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.exception.DeprecatedClientException;
import com.amazon.myhabit.exception.ShouldNotHappenException;
import com.amazon.myhabit.features.Discoverability;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.ClickstreamLogger;
import com.amazon.myhabit.logging.Debugging;
import com.amazon.myhabit.logging.EventsLogger;
import com.amazon.myhabit.logging.LatencyLogger;
import com.amazon.myhabit.logging.det.Metric;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.BrowseConfigModel;
import com.amazon.myhabit.models.CustomerInfoFetcher;
import com.amazon.myhabit.models.ScheduledContentModel;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.MobileAppConfigService;
import com.amazon.myhabit.services.PostClickstreamService;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.engio.mbassy.IPublicationErrorHandler;
import net.engio.mbassy.PublicationError;
import net.engio.mbassy.bus.BusConfiguration;
import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * Application class implementation.
 */
public class ApplicationEx extends Application {

    private static final String TAG = "ApplicationEx";

    /**
     * String constants naming kinds of views, grouped in an interface so callers can write
     * ApplicationEx.ViewTypes.GATEWAY and so on.
     */
    public interface ViewTypes {
        public static final String GATEWAY = "gateway";
        public static final String BROWSE = "browse";
        public static final String DETAIL = "detail";
        public static final String OPENWEBVIEW = "openWebView";
    }

    /**
     * Backend environments. setTargetEnv stores the ordinal under TARGET_ENV and onCreate reads it
     * back, so reordering or inserting constants changes which environment a stored value selects.
     */
    public static enum Mode {
        BETA, GAMMA, PROD, MAINLINE_BETA, MAINLINE_GAMMA, CUSTOM
    }

    /**
     * Set from a boolean resource in onCreate. It picks the user-agent prefix (BUYVIP or MYHABIT)
     * and decides whether setupGlobalState runs LocaleEnforcer.
     */
    public static boolean isBuyvip;
    /**
     * Set once in onCreate. It gates the events logger, environment switching, the URL whitelist
     * bypass and the way shouldNotHappen reports problems.
     */
    public static boolean isDebug;
    /**
     * Only created when isDebug is true; it stays null otherwise.
     */
    public static EventsLogger eventsLogger;

    public static SalesListModel salesListModel = new SalesListModel();
    public static String PACKAGE_NAME;
    public static Map<Integer, String> stringMapping = Util.makeHashMap();
    /**
     * The activity last registered through setActivityContext. It may be null, and the config
     * scheduling, reset and error-dialog paths below check for that.
     */
    private static BaseActivity ACTIVITY_CONTEXT;

    private static Context APPLICATION_CONTEXT;
    private static SharedPreferences sharedPreferences;
    /**
     * Only loaded in debug builds, in onCreate, before setupGlobalState switches on it; release
     * builds never read it there.
     */
    private static Mode targetEnv;
    public static String APP_ACTION_TOKEN="APP_ACTION_TOKEN";
    public static long SERVER_TIME=0;
    /**
     * Subtracted from the device clock by getServerTimeStamp; a device running 2000 ms ahead of
     * the server would hold 2000.
     */
    public static long TIME_DIFF_SERVER_CLIENT=0;

    public static ScheduledContentModel scheduledContentModel;
    public static long latestGetAllPrivateServiceCallTimeStamp = 0;
    /**
     * Seeded at startup with the number of rows in the Remindme table by setRemindMeRequestCount.
     */
    public static int REQUEST_CODE=0;
    private static int numMobileAppConfigRetries = 0;
    /**
     * Cached from DisplayMetrics in onCreate and zero until then, so dpToPx returns 0 if it is
     * called earlier.
     */
    private static float mDeviceDisplayDensity;
    /**
     * Shared lookup maps keyed by string. The setters replace them wholesale, and as plain
     * HashMaps they give no thread safety.
     */
    private static Map<String,Asin> asinsMap= new HashMap<String,Asin>();
    private static Map<String,cAsin> casinsMap= new HashMap<String,cAsin>();
    public static String childrenDepartment = "children";
    public static String kidsCategory = "kids";
    /**
     * Replaced by every fetchMobileAppConfigBlocking call. The listener settles it only on the
     * first response after that, so isFinished tells the first call apart from scheduled
     * refreshes.
     */
    protected static ManuallyManagedPromise<Void, Void> mobileAppConfigFirstCallOutcome;

    public static long lastNetworkErrorTimeStamp = 0;

    /**
     * Volatile because the bus handler writes it while other threads read it. Once set, a failed
     * first config call skips the retry dialog.
     */
    private static volatile DeprecatedClientException forceUpgradeException = null;
    private static AlertDialog imageAlertDialog;
    /**
     * Handed out once by actionThatStartedOrResumedTheApplication, which then clears it.
     */
    private UserAction actionThatStartedTheApplication;
    private static ApplicationEx current;
    private Discoverability discoverability;
    /**
     * Process-wide event bus. onCreate installs an error handler and subscribes this instance, so
     * onForceUpdateNeeded receives DeprecatedClientException events.
     */
    public static final MBassador<Object> bus = new MBassador<Object>(BusConfiguration.Default());

    /**
     * Replaced with a new empty map in onCreate and in resetAppFully.
     */
    private static Map<String, DynamicMessage> messageOfTheDayMap;

    public static final LatencyLogger viewsLoadingLatencyLogger = new LatencyLogger(bus);
    public static final ClickstreamLogger visitedViewsLogger = new ClickstreamLogger(bus);

    public static BrowseConfigModel browseConfigModel = new BrowseConfigModel();
    public static CustomerInfoFetcher customerInfoFetcher = new CustomerInfoFetcher();

    @Override
    public void onCreate() {

        // Assigned first so getCurrent works for static helpers called during the rest of startup.
        current = this;

        PACKAGE_NAME = getApplicationContext().getPackageName();
        // Provider paths must exist before initializeApplication queries and deletes through
        // DataProvider URIs.
        initDbPaths();
        // Kept until the first call to actionThatStartedOrResumedTheApplication, which reports
        // this launch as a first start.
        actionThatStartedTheApplication = UserAction.actionInOS(UserAction.StartType.FirstStart);
        isDebug = shouldEnableDebugFlag();
        if(isDebug) {
            eventsLogger = new EventsLogger(bus);
        }
        QuarterdeckImage.init(this);
        super.onCreate();
        
        // Every bus publication error is rethrown as a RuntimeException wrapping its cause,
        // instead of being passed over.
        bus.addErrorHandler(new IPublicationErrorHandler() {
            
            @Override
            public void handleError(PublicationError error) {
                throw new RuntimeException(error.getCause());
            }
        });
        bus.subscribe(this);
        
        // APPLICATION_CONTEXT must be set here because getAppContext is used by everything below,
        // including setupGlobalState and setRemindMeRequestCount.
        setMyHabitContext(getApplicationContext());
        // Created before initializeApplication, because setupGlobalState may call
        // CookieSyncManager.getInstance().sync() for a CUSTOM environment.
        CookieSyncManager.createInstance(getAppContext());
        MetricLoggerFactory.getInstance().start();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        isBuyvip = getResources().getBoolean(R.bool.isMultiMarketplaceApp);
        if(isDebug) {
            // Reads the stored ordinal and defaults to PROD; a stored ordinal beyond the enum's
            // range would throw ArrayIndexOutOfBoundsException.
            targetEnv = Mode.values()[sharedPreferences.getInt("TARGET_ENV", Mode.PROD.ordinal())];
        }

        initializeApplication();

        resetMessageOfTheDayMap();
        setRemindMeRequestCount();
        DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
        mDeviceDisplayDensity = displayMetrics.density;
        // Null when no tag has been stored; it is passed on to PostClickstreamService as-is.
        String associateTag = sharedPreferences.getString("associateTagSharedPrefKey", null);
        PostClickstreamService.setAssociateTag(associateTag);
        deleteOldCacheDirs();
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // The counter is keyed by the memory class in megabytes; a 64 MB heap limit logs
        // AppMemory-64.
        MetricLoggerFactory.getInstance().addCounter("AppMemory-" + memoryClass, 1);
        scheduledContentModel = new ScheduledContentModel();
        // Starts the config request. Its first outcome is observed through
        // getMobileAppConfigFirstCallOutcome.
        fetchMobileAppConfigBlocking();
    }
    
    /**
     * Protected, so subclasses can replace how the debug flag is chosen. By default it reads a
     * boolean resource.
     */
    protected boolean shouldEnableDebugFlag() {
        return getResources().getBoolean(R.bool.isDebugEnabled);
    }

    /**
     * Bus handler that keeps the latest DeprecatedClientException. getForceUpgradeException
     * exposes it, and it suppresses the retry dialog in onServiceFailed.
     */
    @Handler
    void onForceUpdateNeeded(DeprecatedClientException exception) {
        forceUpgradeException = exception;
    }

    @SuppressLint("InlinedApi")
    public static void resetAppForMobileAppConfig(final Intent intentToRestartApp) {
        getCurrent().deleteAllData();
        // The old model is destroyed before it is replaced.
        browseConfigModel.destroy();
        browseConfigModel = new BrowseConfigModel();
        setupGlobalState();
        getCurrent().fetchMobileAppConfigBlocking();
        final BaseActivity activity = getActivityContext();
        if (activity != null) {
            if (intentToRestartApp != null) {
                activity.finish();
                // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are added
                // before the restart.
                intentToRestartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentToRestartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intentToRestartApp);
            } else {
                activity.resetToSplashScreen();
            }
        } else {
            getCurrent().shouldNotHappen("NullActivity in resetApp");
        }
    }

    /**
     * Also empties the sales list and the message-of-the-day map before the config reset.
     */
    public void resetAppFully(Intent intentToRestartApp) {
        salesListModel.reset();
        getCurrent().resetMessageOfTheDayMap();
        resetAppForMobileAppConfig(intentToRestartApp);
    }

    /**
     * Resets the retry count and installs a fresh, unsettled promise before the request starts, so
     * the listener treats the next response as a first call.
     */
    public void fetchMobileAppConfigBlocking() {
        numMobileAppConfigRetries = 0;
        mobileAppConfigFirstCallOutcome = new ManuallyManagedPromise<Void, Void>();
        runMobileAppConfigService.run();
    }

    public PromiseOfOperationOutcome getMobileAppConfigFirstCallOutcome() {
        return mobileAppConfigFirstCallOutcome;
    }

    
    /**
     * Kept as one static Runnable so the same instance can be removed from and posted to the UI
     * handler. Each run builds a new MobileAppConfigService wired to the shared listener.
     */
    public static Runnable runMobileAppConfigService = new Runnable() {
        @Override
        public void run() {
            Log.d(getClass().getSimpleName(), "Fetching mobile app config");
            MobileAppConfigService mobileAppConfigService = new MobileAppConfigService();
            mobileAppConfigService.setServiceListener(mobileAppConfigListener);
            mobileAppConfigService.run(null, "Application");
        }
    };

    /**
     * With an activity present, any pending refresh is replaced by one 300000 ms (5 × 60 × 1000)
     * later. Without an activity, a BaseActivity flag is set instead.
     */
    public static void scheduleMobileAppConfig() {
        if (getActivityContext() != null) {
            UiThreadHandlerFactory.getInstance().removeCallbacks(runMobileAppConfigService);
            UiThreadHandlerFactory.getInstance().postDelayed(runMobileAppConfigService,
                    1000 * 60 * 5);
        } else {
            BaseActivity.shouldScheduleAppConfigAndBrowseConfig = true;
        }
    }
    
    /**
     * Retries only when the current first-call promise has failed; pending or successful outcomes
     * are left alone.
     */
    public void runFirstMobileAppConfig() {
        if (this.getMobileAppConfigFirstCallOutcome().isFailed()) {
            fetchMobileAppConfigBlocking();
        }
    }

    private void deleteOldCacheDirs() {
        // While this flag is false or absent, an OldCacheSystemDeleter task starts on every
        // launch.
        boolean noOldCacheDirs = sharedPreferences.getBoolean("NO_OLD_CACHES_FOUND", false);
        if(noOldCacheDirs == false) {
            new OldCacheSystemDeleter().execute(this);
        }
    }

    private void initializeApplication() {
        Context context = getAppContext();
        // The user agent is set before any service call made during startup.
        Services.setUserAgent(getUserAgent(context));
        setupGlobalState();

        // Posted to a Handler on the thread running onCreate, so the video check runs after the
        // current message finishes rather than inline.
        new android.os.Handler().post(checkVideoPlayCapability);

        // Installed before the database work and crash replay below, so exceptions thrown from
        // then on go to CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationDataDirectory(), toString()));
        // A throwaway query on the products URI, made before deleteAllData deletes through the
        // same provider.
        initDbWithQuery();
        // Products, filters, the cart and the cached video are cleared on every launch, not only
        // after a crash.
        deleteAllData();
        // Runs after MetricLoggerFactory was started in onCreate, so replayed metrics have a
        // running logger to go to.
        checkForAndHandlePreviousCrash();

        // An empty or missing value marks the first launch; the FirstStart metric is logged once
        // and the flag is stored as YES.
        String firstStart = sharedPreferences.getString("FIRSTSTART", "");
        if (TextUtils.isEmpty(firstStart)) {
            MetricLoggerFactory.getInstance().addMetric("I", "Application",
                    "FirstStart", "");
            sharedPreferences.edit().putString("FIRSTSTART", "YES").commit();
        }

        MetricLoggerFactory.getInstance().addMetric("I", "Application", "Start", "");

        // The MD5 of ANDROID_ID, hex-encoded, is only logged. BigInteger drops leading zero
        // digits, so a digest starting with byte 0x0a yields a hash with fewer than 32 characters.
        try {
            String uid =
                    Settings.Secure.getString(
                            this.getAppContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            if(uid == null) {
                uid="12345678";
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(uid.getBytes(), 0, uid.getBytes().length);
            String hash = new BigInteger(1, digest.digest()).toString(16);
            Log.d("SplashScreenActivity", "device uid hash: " + hash);
        } catch (NoSuchAlgorithmException e) {
        }

        // The ads SDK is only registered when the resource flag enables it.
        if (getResources().getBoolean(R.bool.supportAmazonMobileAds)) {
            registerAmazonAdsSDK();
        }
    }

    /**
     * Guarantees a trailing slash; a files directory /x/files comes back as /x/files/.
     */
    public String getApplicationDataDirectory() {
        String absolutePath = getApplicationContext().getFilesDir().getAbsolutePath();
        if (!absolutePath.endsWith("/")) {
            absolutePath = absolutePath + "/";
        }
        return absolutePath;
    }

    private Runnable checkVideoPlayCapability = new Runnable() {

        @Override
        public void run() {
            ApplicationEx.this.checkIfDeviceCanPlayVideo();
        }
    };

    /**
     * When true in a non-debug build, shouldNotHappen throws instead of logging.
     */
    public boolean isUnderTest = false;
    
    /**
     * Produces, for example, MYHABIT/<version> (<manufacturer> <model> {LayoutSize=<size>};
     * Android <release>), with BUYVIP as the prefix when isBuyvip is set.
     */
    String getUserAgent(Context context) {
        String userAgent =
                String.format("%s/%s (%s %s {LayoutSize=%s}; Android %s)", (isBuyvip ? "BUYVIP"
                        : "MYHABIT"), context.getString(R.string.version_number),
                        android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                        ScreenSize.getCurrent(context).toString(), android.os.Build.VERSION.RELEASE);
        return userAgent;
    }

    /**
     * Uses the authority of the first provider declared for this package; an app declaring none
     * would fail here with an exception. NameNotFoundException is rethrown unchecked, which aborts
     * startup.
     */
    protected void initDbPaths() {
        try {
            String authority =
                    getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers[0].authority;
            DataProvider.setupPaths(authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected void initDbWithQuery() {
        Cursor c =
                getContentResolver().query(DataProvider.Products.CONTENT_URI, null, null, null, null);
        c.deactivate();
        c.close();
    }

    /**
     * Consumes two files. metrics.txt is replayed into the metric logger and then deleted.
     * crash.txt has its lines joined without separators into a Crash metric and is then deleted,
     * so each crash is reported once.
     */
    private void checkForAndHandlePreviousCrash() {
        File metricsBeforeCrash = getFileStreamPath("metrics.txt");
        if (metricsBeforeCrash.exists()) {
            parseCrashMetrics(metricsBeforeCrash);
        }

        File fileForCrash =
                getFileStreamPath("crash.txt");
        if (!fileForCrash.exists()) {
            return;
        }

        StringBuilder contents=new StringBuilder();

        try {
            BufferedReader input =  new BufferedReader(new FileReader(fileForCrash));
            try {
                String line = null; 

                while (( line = input.readLine()) != null){
                    contents.append(line);
                }
            }finally {
                input.close();
            }
        }catch (IOException ex){
            Log.e("com.amazon.myhabit.activity", "Exception in SplashScreenActivity-onCreate", new Throwable(ex.getLocalizedMessage()));
        }

        MetricLoggerFactory.getInstance().addMetric("E", "Application", "Crash",
                "lastPageViewed=" + contents.toString().trim());
        fileForCrash.delete();
    }

    /**
     * Runs at startup and again on every reset, picking the service host and, when isBuyvip is
     * set, enforcing the locale.
     */
    private static void setupGlobalState() {
        Context context = ApplicationEx.getAppContext();

        if(isBuyvip) {
            new LocaleEnforcer().onCreate(context);
        }

        if (isDebug) {
            boolean isBypassWhitelistCheckEnabled = sharedPreferences.getBoolean("ignoreUrlWhitelistKey", false);
            if(isBypassWhitelistCheckEnabled == true) {
                DebugActivity.isIgnoreUrlWhitelistEnabled = true;
            }
        }

        // Release builds always use the production hostname, whatever is stored in preferences.
        if (!isDebug) {
            Services.setHost(context.getString(R.string.hostname));
        } else {
            switch (targetEnv) {
                case CUSTOM: {
                    // A CUSTOM host comes from preferences and defaults to an empty string.
                    Services.setHost(sharedPreferences.getString("HOST_URL", ""));
                    String marketplaceOverrideSetting = sharedPreferences.getString("HOST_MARKETPLACE_OVERRIDE", "");
                    if(marketplaceOverrideSetting != null) {
                        // The marketplace override is delivered as a cookie on the custom host,
                        // then synced so web views see it.
                        String cookieString = "marketplace-id-override="+marketplaceOverrideSetting;
                        CookieManager.getInstance().setCookie(Services.getHost(), cookieString);
                        CookieSyncManager.getInstance().sync();
                    }
                    break;
                }
                case BETA: {
                    Services.setHost(context.getString(R.string.beta_hostname));
                    break;
                }
                case GAMMA: {
                    Services.setHost(context.getString(R.string.gamma_hostname));
                    break;
                }
                case MAINLINE_BETA: {
                    Services.setHost(context.getString(R.string.mainline_beta_hostname));
                    break;
                }
                case MAINLINE_GAMMA: {
                    Services.setHost(context.getString(R.string.mainline_gamma_hostname));
                    break;
                }
                // PROD and any unlisted mode share the production hostname.
                case PROD:
                default: {
                    Services.setHost(context.getString(R.string.hostname));
                    break;
                }
            }
        }
    }

    /**
     * REQUEST_CODE becomes the number of Remindme rows, so three stored reminders give 3. Any
     * exception, including a null cursor, is logged and leaves REQUEST_CODE unchanged, and the
     * cursor is closed in every case.
     */
    public static void setRemindMeRequestCount() {
        Cursor mCursor = null;
        try {
            ContentResolver mResolve = APPLICATION_CONTEXT.getContentResolver();
            mCursor = mResolve.query(DataProvider.Remindme.CONTENT_URI, null, null, null, null);
            ApplicationEx.setREQUEST_CODE(mCursor.getCount());
        } catch (Exception e) {
            Log.e("com.amazon.myhabit", "Exception in ApplicationEx-setRemindMeRequestCount", new Throwable(e.getLocalizedMessage()));       
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
     }
    
    /**
     * Null until onCreate calls setMyHabitContext.
     */
    public static Context getAppContext() {
        return APPLICATION_CONTEXT;
    }

    public static void setMyHabitContext(Context pContext) {
        APPLICATION_CONTEXT = pContext;
    }

    public static BaseActivity getActivityContext() {
        return ACTIVITY_CONTEXT;
    }

    public static void setActivityContext(BaseActivity pActivityContext) {
        ACTIVITY_CONTEXT = pActivityContext;
    }

    public static Map<String, DynamicMessage> getMessageOfTheDayMap() {
        return ApplicationEx.messageOfTheDayMap;
    }

    public static void setMessageOfTheDayMap(Map<String, DynamicMessage> messageOfTheDayMap) {
        ApplicationEx.messageOfTheDayMap = messageOfTheDayMap;
    }

    protected void resetMessageOfTheDayMap() {
        setMessageOfTheDayMap(new HashMap<String, DynamicMessage>());
    }

    /**
     * Returns the ratio of the given width to a 320-unit baseline, so 480 gives 1.5. It does not
     * read the system density.
     */
    public static float getDeviceDensity(float screenWidth) {
        float baseWidth = 320;
        return (screenWidth / baseWidth);
    }

    public static float getDeviceDisplayDensity() {
        return mDeviceDisplayDensity;
    }

    /**
     * Rounds up: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 (4.5) gives 5.
     */
    public int dpToPx(int dp) {
        return (int) Math.ceil((dp * getDeviceDisplayDensity()));
    }

    /**
     * Reads the live metrics on each call, unlike getDeviceDisplayDensity, which returns the value
     * cached in onCreate.
     */
    public static float getActualDeviceDensity() {
        DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public static int getREQUEST_CODE() {
        return REQUEST_CODE;
    }

    public static void setREQUEST_CODE(int rEQUEST_CODE) {
        REQUEST_CODE = rEQUEST_CODE;
    }
   
    /**
     * Returns the session-id value from the current host's cookie string, up to the next semicolon
     * or the end. For a=1; session-id=123-456; b=2 the result is 123-456. It falls back to "0"
     * when there is no cookie or no session-id entry.
     */
    public static String sessionId() {
        String sessionId="0";
        if(CookieManager.getInstance().getCookie(Services.getHost()) != null) {
            String sessionIDcookie = CookieManager.getInstance().getCookie(Services.getHost());
            if(sessionIDcookie.indexOf("session-id=") != -1) {
                if(sessionIDcookie.indexOf(";", sessionIDcookie.indexOf("session-id=")) != -1){
                    sessionId = sessionIDcookie.substring(sessionIDcookie.indexOf("session-id=") + "session-id=".length(), sessionIDcookie.indexOf(";", sessionIDcookie.indexOf("session-id=")));
                }else{
                    sessionId= sessionIDcookie.substring(sessionIDcookie.indexOf("session-id=") + "session-id=".length());
                }
            }
        }
        return sessionId;
    }

    public static Map<String, cAsin> getCasinsMap() {
        return casinsMap;
    }

    public static void setCasinsMap(Map<String, cAsin> casinsMap) {
        ApplicationEx.casinsMap = casinsMap;
    }

    public static Map<String, Asin> getAsinsMap() {
        return asinsMap;
    }

    public static void setAsinsMap(Map<String, Asin> asinsMap) {
        ApplicationEx.asinsMap = asinsMap;
    }

    /**
     * A device clock of 1,000,000 with a difference of 2000 gives 998,000.
     */
    public long getServerTimeStamp() {
        return (System.currentTimeMillis() - TIME_DIFF_SERVER_CLIENT);
    }

    /**
     * The first call returns the FirstStart action captured in onCreate and clears it; every later
     * call builds a fresh NotFirstStart action.
     */
    public UserAction actionThatStartedOrResumedTheApplication() {
        final UserAction startAction;
        if (actionThatStartedTheApplication != null) {
            startAction = actionThatStartedTheApplication;
            actionThatStartedTheApplication = null;
        } else {
            startAction = UserAction.actionInOS(UserAction.StartType.NotFirstStart);
        }
        return startAction;
    }

    /**
     * Shared by every config request, both the startup call and the scheduled refreshes.
     */
    private static BaseService.Listener<Void> mobileAppConfigListener =
            new BaseService.Listener<Void>() {

        @Override
        public void onServiceSuccess(String serviceName, Object serviceContext, Void serviceResult) {
            Log.d(TAG, "Updated mobile app config");
            // Only the first response after fetchMobileAppConfigBlocking resolves the promise and
            // may trigger the browse config fetch; refreshes skip this block.
            if (!mobileAppConfigFirstCallOutcome.isFinished()) {
                mobileAppConfigFirstCallOutcome.resolveWith(null);

                /*
                 * If the first call succeeded and an activity context is available, fetch the
                 * browse config
                 */
                if (getActivityContext() != null) {
                    browseConfigModel.fetchFromNetwork();
                }
            }
            // Every success schedules the next refresh and fetches customer info again.
            scheduleMobileAppConfig();
            customerInfoFetcher.fetch(getAppContext());
        }

        @Override
        public void onServiceFailed(String serviceName, final Object serviceContext, Exception serviceResult) {
            // Captured before rejecting, so the check below still knows whether this was the first
            // call.
            boolean wasFinished = mobileAppConfigFirstCallOutcome.isFinished();
            if (!wasFinished) {
                mobileAppConfigFirstCallOutcome.rejectWith(null);
            }

            // A first-call failure with no pending force upgrade shows the retry dialog, or
            // publishes an event when there is no activity, and does not reschedule. Every other
            // failure just schedules the next refresh.
            if (forceUpgradeException == null && !wasFinished) {
                /**
                 * If service has errored during app initialization, display error prompting user to
                 * retry. This is only in response to an error on mobile app config - all other
                 * errors are ignored
                 */
                final BaseActivity activity = getActivityContext();
                if(activity != null) {
                    new AlertDialog.Builder(activity).setMessage(R.string.network_error).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new promise is installed before returning to the splash screen, so
                            // the next response is again treated as a first call.
                            getCurrent().fetchMobileAppConfigBlocking();
                            activity.resetToSplashScreen();
                            dialog.dismiss();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // do nothing, this dialog will not be dismissed by
                            // the on screen back button or the hardware back button
                            return true;
                        }
                    }).create().show();
                } else {
                    MetricLoggerFactory.getInstance().publishEvent("Application", "MobileAppConfigFailedWithoutErrorDialog", serviceResult);
                }
            } else {
                scheduleMobileAppConfig();
            }
        }
    };

    public static ApplicationEx getCurrent() {
        return current;
    }

    public static void setCurrent(ApplicationEx app) {
        if (current == null) {
            throw new InvalidParameterException("Tried to set the current application instance to null");
        }
        current = app;
    }

    public static ClickstreamLogger getClickstreamLogger() {
        return visitedViewsLogger;
    }

    @SuppressLint("NewApi")
    public void shouldNotHappen(String description, boolean shouldCrashInDebugMode) {
        if (isDebug) {
            PendingIntent pendingIntent;
            Notification noti;
            // API 16 and later use BigTextStyle so the whole description is visible. Older builds
            // use NotificationCompat with an empty intent as the content intent.
            if (Build.VERSION.SDK_INT >= 16) {
                noti = new Notification.BigTextStyle(
                            new Notification.Builder(this)
                            .setContentTitle("shouldNotHappen crash!")
                            .setContentText(description)
                            .setSmallIcon(R.drawable.icon))
                            .bigText(description).build();
            } else {
                Intent intent = new Intent();
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                noti = new NotificationCompat.Builder(this)
                    .setContentTitle("shouldNotHappen crash!")
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setContentText(description)
                    .build();
            }
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // A random id keeps each report from replacing the previous notification.
            notificationManager.notify(new Random().nextInt(), noti);
            Log.e(TAG, "ShouldNotHappen: ", new RuntimeException(description));
        } else {
            if (isUnderTest) {
                throw new ShouldNotHappenException(description);
            } else {
                MetricLoggerFactory.getInstance().addMetric("E", "Application",
                        "ShouldNotHappen", "Message=" + description);
                // Counter metric keyed by the first 25 characters of the message,
                // so the most frequent shouldNotHappen cases can be tracked
                if (description != null) {
                    // Whitespace becomes underscores, one for one, so the length is unchanged.
                    // "Adapter returned no view for position" yields the counter
                    // SNH-Adapter_returned_no_view_.
                    String shortDesc =
                            description.replaceAll("\\s", "_").substring(0,
                                    Math.min(25, description.length()));
                    MetricLoggerFactory.getInstance()
                            .addCounter("SNH-" + shortDesc, 1);
                }
                Log.e("SHOULD NOT HAPPEN", description);
            }
        }
    }

    public void shouldNotHappen(String description) {
        // Delegates with shouldCrashInDebugMode set to true.
        shouldNotHappen(description, true);
    }

    public void shouldNotHappen(String description, Throwable e) {
        // Joins the description, the exception message and the printed stack trace, separated by
        // colons. A (String, Throwable) call picks this overload over the varargs one.
        shouldNotHappen(description + ":" + e.getMessage() + ":" + Debugging.printStackTrace(e));
    }

    public void shouldNotHappen(String description, Object... args) {
        // The arguments are applied with String.format, so a description containing a stray % with
        // no matching argument throws an exception here.
        shouldNotHappen(String.format(description, args));
    }

    public static Mode getTargetEnv() {
        return targetEnv;
    }

    /**
     * The ordinal is persisted immediately, but the host only changes the next time
     * setupGlobalState runs.
     */
    public static void setTargetEnv(Mode targetEnv) {
        ApplicationEx.targetEnv = targetEnv;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("TARGET_ENV", targetEnv.ordinal());
        edit.commit();
    }


    /**
     * PLAYVIDEO is set to true first and cleared if the VideoView reports an error with the
     * bundled raw video or the device model is in the static list.
     */
    private void checkIfDeviceCanPlayVideo() {
        VideoView videoHolder = new VideoView(this);
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.myhabitvideo);

        // Written before the checks, so a false value left from a previous launch is overwritten
        // each time.
        sharedPreferences.edit().putBoolean("PLAYVIDEO", true).commit();

        videoHolder.setVideoURI(video);
        videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                MetricLoggerFactory.getInstance().addCounter("DeviceIncompatibleWithVideo", 1);
                sharedPreferences.edit().putBoolean("PLAYVIDEO", false).commit();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });

        // Devices known to be unable to play the video
        String buildModel = android.os.Build.MODEL;
        if ("LG-US855".equals(buildModel) || "DROIDX".equals(buildModel)) {
            MetricLoggerFactory.getInstance().addCounter("DeviceIncompatibleWithVideoFromStaticList", 1);
            sharedPreferences.edit().putBoolean("PLAYVIDEO", false).commit();
        }
    }

    /**
     * Removes the cached video file, every product and filter row, and the cart state; it runs at
     * startup and on each config reset.
     */
    private void deleteAllData() {

        File file = getFileStreamPath("video.mp4");
        if (file.exists()) {
            file.delete();
        }

        getContentResolver().delete(DataProvider.Products.CONTENT_URI, null, null);
        getContentResolver().delete(DataProvider.Filters.CONTENT_URI, null, null);
        CartStateManagerFactory.getInstance().clear();
    }

    protected void registerAmazonAdsSDK() {
        if (isDebug) {
            Log.d("SplashScreenActivity", "register the app for Amazon Ads: " + "appName=" + getString(R.string.amazon_ads_app_name)
                    + ", amazon_ads_authentication_domain=" + getString(R.string.amazon_ads_authentication_domain));
        }
        AmazonOOAdRegistration.setAppName(this.getString(R.string.amazon_ads_app_name));
        AmazonOOAdRegistration.setAppKey(this.getString(R.string.amazon_ads_app_key));
        // valueOf throws IllegalArgumentException if the resource string names no AdDomain
        // constant.
        AmazonOOAdRegistration.setAuthenticationDomain(AmazonOOAdRegistration.AdDomain.valueOf(this.getString(R.string.amazon_ads_authentication_domain)));
        AmazonOOAdRegistration.registerApp(getApplicationContext());
    }

    /**
     * Each line is parsed into a Metric and added again. Bad lines are skipped one by one, so a
     * single corrupt line does not drop the rest. The file is deleted even after an IOException.
     */
    private void parseCrashMetrics(File metricsBeforeCrash){
        try {
            BufferedReader input =  new BufferedReader(new FileReader(metricsBeforeCrash));
            try {
                String line = null; 

                while (( line = input.readLine()) != null){
                    try {
                        Metric m = Metric.fromString(line);
                        MetricLoggerFactory.getInstance().addMetric(m);
                    } catch (Exception e) {
                        // we can potentially expect this exception if the log file is corrupt.
                    }
                }
            } finally {
                input.close();
            }
        }catch (IOException ex){
            Log.e("com.amazon.myhabit.activity", "Exception in SplashScreenActivity-parseCrashMetrics", new Throwable(ex.getLocalizedMessage()));
        }
        metricsBeforeCrash.delete();        
    }

    /**
     * Null until a DeprecatedClientException arrives on the bus.
     */
    public static DeprecatedClientException getForceUpgradeException() {
        return forceUpgradeException;
    }
}
