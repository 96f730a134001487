/*
 * A WakefulBroadcastReceiver that does no work of its own and only redirects each incoming intent.
 */
package com.amazon.myhabit.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages the manifest routes here and hands each, unchanged, to
 * {@link GcmIntentService} under a wake lock that the service releases when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Names the service by this app's package, so the same intent object, with its extras,
        // goes to it. setComponent returns that intent.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Reports success back to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
