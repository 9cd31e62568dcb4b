/*
 * Wraps a list of questions under the AllQuestion field; it is null until set.
 */
package com.mivirel.events.models;

import java.util.ArrayList;

public class SessionQuestionModel {
   ArrayList<QuestionModel> AllQuestion;

    public ArrayList<QuestionModel> getAllQuestion() {
        return AllQuestion;
    }
}
