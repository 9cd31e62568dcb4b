package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push SDK, which no registry here serves. It talks to no push service:
 * it keeps the registered open handler and the sent tags, and openNotification delivers an opened
 * notification to that handler, as the real service does when a push is tapped.
 */
public class OneSignal {

    private static NotificationOpenedHandler notificationOpenedHandler;
    private static final Map<String, String> tags = new HashMap<>();

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * The tag is only kept in memory here; the SDK sends it to the OneSignal service.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /**
     * The tags sent so far, by key.
     */
    public static Map<String, String> getSentTags() {
        return tags;
    }

    /**
     * Delivers a tapped notification to the handler given at init; nothing happens before init.
     */
    public static void openNotification(OSNotificationOpenResult result) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(result);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        /**
         * Only the handler is kept here; the SDK's init also registers the device with OneSignal.
         */
        public void init() {
            notificationOpenedHandler = handler;
        }
    }
}
