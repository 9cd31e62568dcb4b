/*
 * Holds a type name and a colour string, with getters only; the colour is returned unparsed.
 */
package com.mivirel.events.models;

/**
 * A sponsor's type: its name and its colour as "#RRGGBB" or "#AARRGGBB".
 */
public class SponsorTypeModel {

    String name;
    String color;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
