/*
 * Read-only speaker profile with id, name, image URL, job, company, about text and nested contact
 * details. The fields are never assigned here, so all start null.
 */
package com.mivirel.events.models;

public class SpeakerModel {
    String ID;
    String name;
    String imageUrl;
    String jobTitle;
    String companyName;
    String about;
    ContactInformation ContectInforamtion;

    public String getID() {
        return ID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public ContactInformation getContectInforamtion() {
        return ContectInforamtion;
    }

    public String getAbout() {
        return about;
    }
}
