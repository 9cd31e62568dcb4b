/*
 * Read-only id and title of an answer; the class never assigns them, so both start null.
 */
package com.mivirel.events.models;

public class AnswerModel {

    private String answerID;
    private String answerTitle;

    public String getAnswerID() {
        return answerID;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }
}
