/*
 * Holds one news item's id, title, date, image URL and content. The fields are package-private
 * with getters only, so nothing outside this package sets them directly.
 */
package com.mivirel.events.models;

/**
 * One news item; content is HTML. Unset fields read as null.
 */
public class NewsModel {

    String ID;
    String title;
    String date;
    String imageUrl;
    String content;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }
}
