package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK: a received notification.
 */
public class OSNotification {
    public OSNotificationPayload payload;
}
