package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit, which no registry here serves. It connects to no Twitter service.
 */
public class Twitter {

    /**
     * This does nothing here, whereas Twitter Kit sets up its Twitter instance.
     */
    public static void initialize(Context context) {
    }
}
