/*
 * Starts activities in a fresh task, clearing whatever task the target would join, so Back cannot
 * return to the screens left behind.
 */
package com.mivirel.events.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivirel.events.views.LoginActivity;

public class IntentTools {
    /**
     * NEW_TASK also lets a non-Activity context, such as one used from a notification, start the
     * activity.
     */
    public static void goToActivityFromNotificationWithData(Context context, Class activity, Bundle data) {
        Intent goIntent = new Intent(context, activity);
        goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        goIntent.putExtras(data);
        context.startActivity(goIntent);
    }

    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((Activity) context).finish();
        context.startActivity(intent);
    }
}
