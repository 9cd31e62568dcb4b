/*
 * Holds a question's id, text, answer and list of AnswerModel entries. The fields are
 * package-private with getters only, and getQuestion_Answer returns the stored list itself, not a
 * copy.
 */
package com.mivirel.events.models;

import java.util.ArrayList;

/**
 * A question: an asked question with its answer text, or a session poll with its answers to vote
 * on in Question_Answer.
 */
public class QuestionModel {

    String ID;
    String question;
    String answer;
    ArrayList<AnswerModel> Question_Answer;

    public String getID() {
        return ID;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public ArrayList<AnswerModel> getQuestion_Answer() {
        return Question_Answer;
    }
}
