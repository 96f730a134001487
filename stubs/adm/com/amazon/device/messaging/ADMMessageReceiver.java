/*
 * Plain stand-in for Amazon Device Messaging's receiver (com.amazon.device.messaging
 * .ADMMessageReceiver): takes the service's registration and message broadcasts and hands each to
 * the app's handler service named in the constructor.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<? extends ADMMessageHandlerBase> handlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forHandler = new Intent(intent);
        forHandler.setClass(context, handlerClass);
        context.startService(forHandler);
    }
}
