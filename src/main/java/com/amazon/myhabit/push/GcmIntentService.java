package com.amazon.myhabit.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.myhabit.ApplicationEx;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * {@link GcmBroadcastReceiver} (a {@link WakefulBroadcastReceiver}) holds a partial wake lock for this service while
 * the service does its work
 * 
 */
public class GcmIntentService extends IntentService {
    private final PushNotification pushNotification;

    public GcmIntentService() {
        // The no-argument constructor is needed so Android can instantiate the service. The other
        // constructor lets a test supply its own notifier.
        this(new PushNotification());
    }

    /**
     * Constructor that takes the {@link PushNotification} used to post received messages.
     */
    public GcmIntentService(PushNotification pushNotification) {
        super("GcmIntentService");
        this.pushNotification = pushNotification;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only data messages with a "message" extra become notifications. Anything else, such as
        // an empty or missing bundle, is reported instead.
        if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) &&
                extras.containsKey("message")) {
            pushNotification.post(this, extras);
        } else {
            logMetricUnexpectedMessage(intent, extras);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * visible for testing
     */
    void logMetricUnexpectedMessage(Intent intent, Bundle extras) {
        ApplicationEx.getCurrent().shouldNotHappen("Unexpected push notification received", intent, extras);
    }
}
