/*
 * Plain stand-in for Amazon Device Messaging (com.amazon.device.messaging), a device service that
 * no registry serves. It lives in its own source root so that it is present only in a build for a
 * device that has the service. Registering derives an id on this device from the package, keeps
 * it, and broadcasts it to the app as the service would.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ADM {

    /** Broadcast to the app's ADMMessageReceiver with the outcome of a registration. */
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    /** Broadcast to the app's ADMMessageReceiver with a pushed message in its extras. */
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.amazon.device.messaging";
    private static final String PREF_REGISTRATION_ID = "registrationId";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The id of the last registration, or null before the first one. */
    public String getRegistrationId() {
        return prefs().getString(PREF_REGISTRATION_ID, null);
    }

    /** Returns at once; the app's handler service gets onRegistered with the id. */
    public void startRegister() {
        String registrationId = deriveRegistrationId(context.getPackageName());
        prefs().edit().putString(PREF_REGISTRATION_ID, registrationId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        // Registration here always succeeds, and no error or unregistered broadcast is ever sent;
        // the real ADM service can report a registration error to onRegistrationError.
        context.sendBroadcast(intent);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String deriveRegistrationId(String packageName) {
        try {
            byte[] source = ("adm:" + packageName).getBytes(Charset.forName("UTF-8"));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source);
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
