/*
 * Read-only profile of a person in the network, with nested contact details and the state of a
 * connection request: its status and who sent it. The fields are never assigned here, so each
 * stays null until set from outside.
 */
package com.mivirel.events.models;

public class NetworkModel {
    String ID;
    String name;
    String imageUrl;
    String jobTitle;
    String companyName;
    String about;
    ContactInformation ContectInforamtion;
    String requestStatus;
    String requestSenderID;

    public String getRequestSenderID() {
        return requestSenderID;
    }

    public String getAbout() {
        return about;
    }

    public ContactInformation getContectInforamtion() {
        return ContectInforamtion;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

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
}
