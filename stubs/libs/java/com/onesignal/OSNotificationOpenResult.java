package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK: what was tapped, handed to the open handler.
 */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
