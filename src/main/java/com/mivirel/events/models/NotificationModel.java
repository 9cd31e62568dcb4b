/*
 * Read-only notification record holding id, type, title, body, image URL and status strings. The
 * class never assigns them, so all are null until set from outside.
 */
package com.mivirel.events.models;

public class NotificationModel {
    String id;
    String type;
    String title;
    String body;
    String imageURl;
    String notificationStatus;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImageURl() {
        return imageURl;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }
}
