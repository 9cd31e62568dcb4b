/*
 * Holds a sponsor's name, image URL, address, about text, ContactInformation and SponsorTypeModel,
 * with package-private fields and getters only. The nested objects are returned as stored, so
 * callers reach the type's colour through getType().
 */
package com.mivirel.events.models;

/**
 * Sponsor entry with its contact details and its type. Unset fields read as null.
 */
public class SponsorModel {

    String name;
    String imageUrl;
    String address;
    String about;
    ContactInformation ContectInforamtion;
    SponsorTypeModel type;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getAbout() {
        return about;
    }

    public ContactInformation getContectInforamtion() {
        return ContectInforamtion;
    }

    public SponsorTypeModel getType() {
        return type;
    }
}
