package com.mivirel.events;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Package-scoped permission name for cloud-to-device messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mivirel.events.permission.C2D_MESSAGE";
    }
}
