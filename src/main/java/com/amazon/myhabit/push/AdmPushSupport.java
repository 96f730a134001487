/*
 * Sets up ADM push. When no id is known it asks ADM to register, and the id later arrives in
 * AdmIntentService.onRegistered. A known id is sent only while setup is incomplete.
 */
package com.amazon.myhabit.push;

import android.app.Activity;

import com.amazon.device.messaging.ADM;
import com.amazon.myhabit.services.RegisterMobilePushToken;

/**
 * Used on devices running Kindle Fire OS
 */
public class AdmPushSupport extends PushSupport {

    @Override
    public void setupPush(Activity activityWithPush) {
        ADM adm = new ADM(activityWithPush);
        String regId = adm.getRegistrationId();
        if (regId == null) {
            adm.startRegister();
        } else {
            if (!pushSetupComplete) {
                sendRegistrationIdToBackend(regId); 
            }
        }
    }

    @Override
    protected RegisterMobilePushToken.Platform getPlatform() {
        return RegisterMobilePushToken.Platform.KINDLE;
    }

}
