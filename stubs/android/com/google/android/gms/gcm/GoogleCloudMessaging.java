/*
 * Plain stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a device service that no
 * registry serves. Registration answers at once with an id derived on this device from the sender
 * id and the package; messages arrive as the RECEIVE broadcast a GCM delivery would send.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    /** The type of an ordinary data message, given when a delivery names no other type. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Builds a new object on every call, whereas Play services hands back one shared instance.
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /**
     * Returns the same id for the same senders and package every time.
     *
     * @throws IOException when no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("No sender id to register with");
        }
        // The id is hashed here without any network call, so it never fails for want of a
        // connection; Play services gets it from the GCM servers.
        String source = packageName + ":" + TextUtils.join(",", senderIds);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The message type of a delivered intent, or null for an intent that is no GCM delivery.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
