/*
 * Launches the app through the splash screen in two ways, told apart only by whether an access
 * token is stored before launch. Without a token, the drawer shows the login header and hides
 * Settings and Logout. With a token, the test waits for the profile and checks the drawer against
 * it. Both paths share launchFromSplash and read Helper's static user fields, which live beyond a
 * single activity.
 */
package com.mivirel.events;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Sets up SplashActivity and waits until it has asked for another activity. It then builds
     * MainActivity from that exact Intent, so any extras the splash added reach it. The method is
     * static and package-private, so other tests here can launch the same way.
     */
    static MainActivity launchFromSplash() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void splashOpensMainAsAnonymousUserWithoutSavedToken() {
        MainActivity main = launchFromSplash();

        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        // Header 0 is hidden when no one is signed in, and the login prompt sits in header 1.
        assertEquals(View.GONE, navigationView.getHeaderView(0).getVisibility());
        assertTrue(texts(navigationView.getHeaderView(1)).contains("Login"));
        assertFalse(navigationView.getMenu().findItem(R.id.nav_settings).isVisible());
        assertFalse(navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
        // A null static user object shows that no profile was loaded during this launch.
        assertNull(Helper.USER_OBJECT_VALUE);
        assertEquals("Home", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void splashOpensMainAsSavedUserAndFetchesTheProfile() throws Exception {
        // The token is stored before the splash is built. commit, unlike apply, writes before it
        // returns, so the launch below already sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info_shared", Context.MODE_PRIVATE).edit()
                .putString(Helper.ACCESS_TOKEN, token("sara@example.com", "password1")).commit();

        final MainActivity main = launchFromSplash();
        final NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The user name is read only once a second header is present. Reading header 1
                // before that would check whatever layout the drawer held at the time.
                return navigationView.getHeaderCount() == 2;
            }
        });
        TextView userName = (TextView) navigationView.getHeaderView(1).findViewById(R.id.tv_user_name);
        assertEquals("Sara Malik", userName.getText().toString());
        // Besides the drawer, the static user object must hold the fetched profile, which is the
        // account with id 1.
        assertEquals(1, Helper.USER_OBJECT_VALUE.getUserId());
        assertTrue(navigationView.getMenu().findItem(R.id.nav_settings).isVisible());
        assertTrue(navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
    }
}
