package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK: the custom data sent with a push.
 */
public class OSNotificationPayload {
    /**
     * Only additionalData is kept here; the SDK's payload also carries the title, body and other
     * fields.
     */
    public JSONObject additionalData;
}
