/*
 * Registers a device's push token with the server, sending the token, an id derived from it and
 * the platform name. It then posts the status string parsed from the streamed JSON reply.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.exception.ServiceException;
import com.amazon.myhabit.json.JsonToaster;
import com.amazon.myhabit.utils.DigestUtils;

import java.io.IOException;
import java.io.InputStream;

public class RegisterMobilePushToken extends BaseServiceWithStreamingFetcher<String> {

    String pushToken;
    private String deviceId;
    final Platform platform;

    public RegisterMobilePushToken(String pushToken, Platform platform) {
        this.serviceName = ServiceLocator.RegisterMobilePushTokenService;
        this.pushToken = pushToken;
        // The device id is the MD5 hex of the token, so the same token always maps to the same id.
        this.deviceId = DigestUtils.md5Hex(pushToken);
        this.platform = platform;
    }

    @Override
    protected void addParameters() {
        addParameter("pushToken", pushToken);
        addParameter("deviceId", deviceId);
        // toString gives the enum's display text, so ANDROID is sent as Android rather than as the
        // constant name.
        addParameter("platform", platform.toString());
    }

    @Override
    protected void processResult(InputStream inputStream, int maxAgeSeconds) throws IOException, ServiceException {
        final StatusWrapper resultStatus = JsonToaster.INSTANCE.parse(inputStream, StatusWrapper.class);
        postResultToUI(resultStatus.status);
    }

    public enum Platform {
        ANDROID("Android"),
        KINDLE("Kindle");

        private final String text;

        private Platform(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    class StatusWrapper {
        String status;
    }
}
