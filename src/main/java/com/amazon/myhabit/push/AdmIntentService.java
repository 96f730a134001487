/*
 * Receives ADM callbacks. A new registration id is forwarded to the backend through the
 * PushSupport singleton, and a registration error becomes an error metric. An incoming message is
 * turned into a system notification built from the intent extras.
 */
package com.amazon.myhabit.push;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;

public class AdmIntentService extends ADMMessageHandlerBase {

    public AdmIntentService() {
        super(AdmIntentService.class.getName());
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        PushSupport pushSupport = PushSupport.getInstance();
        // Sends the id every time, even if an earlier setup completed, because ADM has issued a
        // new id.
        pushSupport.sendRegistrationIdToBackend(newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        // ignoring this for now
    }

    @Override
    protected void onRegistrationError(String errorId) {
         MetricLoggerFactory.getInstance().publishError("Application", MetricType.AdmRegFailed,
                 "errorId=" + errorId);
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        PushNotification notification = new PushNotification();
        notification.post(this, extras);
    }

    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            // Ties the ADM broadcast receiver to this service so messages are delivered to it.
            super(AdmIntentService.class);
        }
    }
}
