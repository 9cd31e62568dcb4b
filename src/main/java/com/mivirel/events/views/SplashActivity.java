/*
 * Shows the splash layout for three seconds, then reads the saved access token from private
 * preferences into Helper.ACCESS_TOKEN_VALUE. It then opens MainActivity with a Helper.USER_STATUS
 * extra that marks the user as existing or anonymous, and closes itself.
 */
package com.mivirel.events.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.Helper;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // To change language
        new App().setLanguage(getString(R.string.language_en), this);

        sleep();
    }

    private void sleep() {
        // The splash stays for three seconds, then the saved preferences are read on this
        // separate thread, off the main thread.
        Thread timerThread = new Thread(){
            public void run(){
                try{
                    // Inside this Thread subclass, sleep(3000) is Thread.sleep, not the activity's
                    // own sleep method; it blocks only this worker thread.
                    sleep(3000);

                    SharedPreferences prefs = getSharedPreferences(Helper.USER_INFO_SHARED, MODE_PRIVATE);
                    // The default is null when no token has been saved, and null selects the
                    // anonymous path below.
                    Helper.ACCESS_TOKEN_VALUE = prefs.getString(Helper.ACCESS_TOKEN, null);

                    if (Helper.ACCESS_TOKEN_VALUE != null) {
                        openMainActivity(Helper.EXIST_USER);
                    } else {
                        openMainActivity(Helper.ANONYMOUS_USER);
                    }
                }catch(Exception e){
                    Log.e("LanguageActivity", e.getMessage().toString());
                }
            }
        };
        timerThread.start();
    }

    private void openMainActivity(int userStatus) {
        Intent mainActivityIntent = new Intent(getBaseContext(), MainActivity.class);
        mainActivityIntent.putExtra(Helper.USER_STATUS, userStatus);
        startActivity(mainActivityIntent);
        // Finishing the splash removes it from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
