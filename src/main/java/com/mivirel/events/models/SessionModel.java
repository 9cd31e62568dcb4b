/*
 * Read-only session record with id, type, date, time, location, titles, description, color string
 * and hashtag, plus speakers and questions. Only isFavourate can be set after construction; every
 * other field starts null unless filled from outside.
 */
package com.mivirel.events.models;

import java.util.ArrayList;

public class SessionModel {

    private String Id;
    private String type;
    private String date;
    private String title;
    private String rondomColor;
    private String sessionTitle;
    private String time;
    private String location;
    /**
     * Speakers come from two places: this wrapper's AllSpeaker list and the flat speakers list
     * below. The two are separate fields and can differ.
     */
    private SessionSpeakerModel Speaker;
    private SessionQuestionModel Question;
    private String description;
    private ArrayList<SpeakerModel> speakers;

    private String twitterHash;

    public ArrayList<SpeakerModel> getSpeakers() {
        return speakers;
    }

    /**
     * The one field with a setter, so callers can change the favourite flag, which is a string, on
     * a loaded session.
     */
    private String isFavourate;

    public String getIsFavourate() {
        return isFavourate;
    }

    public void setIsFavourate(String isFavourate) {
        this.isFavourate = isFavourate;
    }

    public String getId() {
        return Id;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getRondomColor() {
        return rondomColor;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public String getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    public SessionSpeakerModel getSpeaker() {
        return Speaker;
    }

    public String getDescription() {
        return description;
    }

    public String getTwitterHash() {
        return twitterHash;
    }

    /**
     * Returns the Question wrapper; the questions themselves are in its AllQuestion list.
     */
    public SessionQuestionModel getQuestions() {
        return Question;
    }
}
