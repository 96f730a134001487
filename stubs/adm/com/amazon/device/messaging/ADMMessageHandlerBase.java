/*
 * Plain stand-in for Amazon Device Messaging's handler service base
 * (com.amazon.device.messaging.ADMMessageHandlerBase): an IntentService that turns the intents an
 * ADMMessageReceiver hands it into the registration and message callbacks.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(ADM.EXTRA_ERROR)) {
                onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
            } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
                onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
            } else {
                onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
            }
        } else if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);
}
