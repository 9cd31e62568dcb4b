/*
 * Starts the app's third-party services and sets the UI language when the process starts. onCreate
 * enables vector resources, installs MultiDex, starts Crashlytics through Fabric, configures
 * OneSignal push, initialises Twitter, and last applies the locale from the language_en string
 * through setLanguage.
 */
package com.mivirel.events;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.mivirel.events.helpers.NotificationOpenHandler;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.Twitter;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        MultiDex.install(this);
        Fabric.with(this, new Crashlytics());
        initNotificationsOneSignal();

        Twitter.initialize(this);

        setLanguage(this.getString(R.string.language_en), App.this);
    }


    /**
     * Configures OneSignal so that it may prompt for location, sends taps on notifications to
     * NotificationOpenHandler, shows pushes that arrive in the foreground as system notifications,
     * and drops the subscription when the user turns notifications off.
     */
    void initNotificationsOneSignal() {
        OneSignal.startInit(this)
                .autoPromptLocation(true)
                .setNotificationOpenedHandler(new NotificationOpenHandler(getBaseContext()))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * Builds a Locale from the language code and writes it into the given context's resource
     * configuration, so later lookups through those Resources use that language.
     */
    public void setLanguage(String lang, Context context) {
        Locale myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
    }
}
