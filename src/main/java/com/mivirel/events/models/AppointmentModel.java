/*
 * Read-only name and id of an appointment; nothing here assigns them, so both start null.
 */
package com.mivirel.events.models;

public class AppointmentModel {

    private String appoimentName;
    private String appoimentID;

    public String getAppoimentName() {
        return appoimentName;
    }

    public String getAppoimentID() {
        return appoimentID;
    }
}
