/*
 * Read-only email, LinkedIn and phone strings, each null until set from outside the class.
 */
package com.mivirel.events.models;

public class ContactInformation {
    String Email;
    String linkedin;
    String phone;

    public String getEmail() {
        return Email;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getPhone() {
        return phone;
    }
}
