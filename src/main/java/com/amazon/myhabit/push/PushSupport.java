/*
 * Picks and holds one push backend per process: getInstance chooses the ADM subclass when the ADM
 * class can be loaded, otherwise the GCM one. Subclasses obtain a registration id in setupPush and
 * pass it to sendRegistrationIdToBackend, which runs RegisterMobilePushToken with the subclass's
 * platform. The shared pushSetupComplete flag, set by the registrar listener, tells setupPush
 * whether an already known id still needs sending.
 */
package com.amazon.myhabit.push;

import android.app.Activity;
import android.util.Log;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.RegisterMobilePushToken;

/**
 * Provides push support using Google Cloud or Amazon Device Messaging APIs
 *
 */
public abstract class PushSupport {

    /**
     * Becomes true only after the backend answers "ok"; subclasses skip resending a stored id
     * while it is true, and a failure resets it so the next setup sends again.
     */
    protected boolean pushSetupComplete = false;

    public static final String IS_FROM_PUSH_NOTIFICATION = "isfromPushNotification";
    static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    boolean googlePlayApkAvailable = true;

    private static PushSupport instance;
    protected BaseService.Listener<String> tokenRegistrarListener = new BaseService.Listener<String>() {
        @Override
        public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
            pushSetupComplete = false;
            MetricLoggerFactory.getInstance().publishError("Application",
                    MetricType.RegisterMobilePushTokenFailed, "");

        }

        @Override
        public void onServiceSuccess(String serviceName, Object serviceContext, String result) {
            // Any result other than "ok" leaves the flag false, so the next setupPush call resends
            // the stored id.
            pushSetupComplete = result.equals("ok");
            if (pushSetupComplete) {
                MetricLoggerFactory.getInstance().addCounter("Registration" + getClass().getSimpleName(), 1);
                Log.v(getClass().getName(), "Device registered with server");

            }
        }
    };

    /**
     * Created on the first call and kept for the process; the subclass chosen then serves every
     * later call.
     */
    public static PushSupport getInstance() {
        if (instance == null) {
            if (isAdmAvailable()) {
                instance = new AdmPushSupport();
            } else {
                instance = new GcmPushSupport();
            }
        }
        return instance;
    }

    public static boolean isAdmAvailable() {
        boolean isAdmAvailable;
        try {
            // Only checks that the ADM class can be loaded; no ADM instance is created here.
            Class.forName("com.amazon.device.messaging.ADM");
            isAdmAvailable = true;
        } catch (ClassNotFoundException ex) {
            Log.d(PushSupport.class.getName(), "Disabling ADM");
            isAdmAvailable = false;
        }
        return isAdmAvailable;
    }

    /**
     * Marks the push setup as incomplete and runs it again, so the registration id is sent to the backend again
     */
    public void setupPushForceUpdateRegId(Activity activityWithPush) {
        pushSetupComplete = false;
        setupPush(activityWithPush);
    }

    public abstract void setupPush(Activity activityWithPush);

    protected void sendRegistrationIdToBackend(String regId) {
        Log.v(this.getClass().getName(), "Attempting to register push reg id");
        RegisterMobilePushToken tokenRegistrar = new RegisterMobilePushToken(regId, getPlatform());
        tokenRegistrar.setServiceListener(tokenRegistrarListener);
        // The outcome reaches tokenRegistrarListener, which updates pushSetupComplete.
        tokenRegistrar.run(null, "Application");
    }

    protected abstract RegisterMobilePushToken.Platform getPlatform();

    public static void enableTestInstance() {
        // Replaces any existing singleton with the GCM variant, whether or not ADM is available.
        instance = new GcmPushSupport();

    }
}
