/*
 * Fabric.with ignores its arguments and returns a new instance per call, unlike Fabric's shared
 * singleton.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which no registry here serves. It starts no kit and reports nothing.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
