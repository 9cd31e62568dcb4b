/*
 * Read-only startup record with id, titles, about text, image URL, appointment time and status
 * strings, and nested contact details. Each is null until set from outside the class.
 */
package com.mivirel.events.models;

public class StartUpModel {

    String id;
    String title;
    String about;
    String startupName;
    String imageURl;
    String AppoimentTime;
    ContactInformation ContectInforamtion;
    String appoimentstatus;

    public String getStartupName() {
        return startupName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAbout() {
        return about;
    }

    public String getImageURl() {
        return imageURl;
    }

    public String getAppoimentstatus() {
        return appoimentstatus;
    }

    public String getAppoimentTime() {
        return AppoimentTime;
    }

    public ContactInformation getContectInforamtion() {
        return ContectInforamtion;
    }
}
