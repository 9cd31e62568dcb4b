/*
 * Wraps a list of speakers under AllSpeaker; it is null until set.
 */
package com.mivirel.events.models;

import java.util.ArrayList;

public class SessionSpeakerModel {
   ArrayList<SpeakerModel> AllSpeaker;

    public ArrayList<SpeakerModel> getAllSpeaker() {
        return AllSpeaker;
    }
}
