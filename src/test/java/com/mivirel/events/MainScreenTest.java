/*
 * Robolectric tests of MainActivity: how drawer sections set the toolbar title, how back steps
 * through drawer, section and home, and what happens when the profile call fails or its answer
 * arrives while the activity is stopped. They also cover the notifications toolbar action, the
 * home about button and logout. Each test builds the activity through AppTestBase helpers, acts on
 * a view or menu item, waits for text to appear, then checks the title and the fragment in
 * main_fragment with section and title. Signed-in cases rely on the static
 * Helper.ACCESS_TOKEN_VALUE being set before the activity is created.
 */
package com.mivirel.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.AboutFragment;
import com.mivirel.events.views.HomeFragment;
import com.mivirel.events.views.LoginActivity;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.NotificationFragment;
import com.mivirel.events.views.SpeakerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * The fragment currently placed in the main_fragment container, so its class shows which
     * section is displayed.
     */
    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Reads toolbar_title, which the tests expect to change with each section, e.g. "Speakers" or
     * "Home".
     */
    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void drawerSectionSetsTheTitleAndBackReturnsHome() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_speakers, "Nadia Rahman");
        assertEquals("Speakers", title(main));
        assertTrue(section(main) instanceof SpeakerFragment);

        // Back with the drawer open only closes it (its closing slide does not run here).
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened with animate false, so the drawer is open at once and the next back press meets
        // an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Runs whatever the back press posted to the main looper before the title and section are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speakers", title(main));
        assertTrue(section(main) instanceof SpeakerFragment);
        // Closed without animation, so the next back press reaches the section handling instead of
        // the drawer.
        drawer.closeDrawer(GravityCompat.START, false);

        // From a non-home section, back returns to Home instead of finishing; the welcome text
        // confirms HomeFragment rendered.
        main.onBackPressed();
        waitForText(main, "Welcome to Open Horizons Tech Week");
        assertEquals("Home", title(main));
        assertTrue(section(main) instanceof HomeFragment);
        // Back on Home is the last step and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Sets the static token first and passes USER_STATUS = EXIST_USER, then returns the controller
     * without running any lifecycle step, so each caller picks its own order of create, start,
     * resume and save.
     */
    private static ActivityController<MainActivity> signedInMain() throws Exception {
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent.putExtra(Helper.USER_STATUS, Helper.EXIST_USER));
    }

    @Test
    public void failedProfileCallShowsTheRetryScreen() throws Exception {
        // With getProfile cut off, the signed-in start is expected to show the unexpected-error
        // text plus a try-again view.
        cutOff("getProfile", false);
        MainActivity main = signedInMain().setup().get();
        waitForText(main, main.getString(R.string.unexpected_error));
        assertTrue(texts(main).contains(main.getString(R.string.try_again)));
    }

    @Test
    public void profileArrivingInTheBackgroundShowsHomeOnReturn() throws Exception {
        // Nothing posted runs before the state is saved, as the looper is idled only after.
        ActivityController<MainActivity> controller = signedInMain().create().start().resume();
        // The state is saved and the activity stopped before the profile result is let through, so
        // the profile arrives only while the activity is in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Polls until the static user object is non-null, which marks the profile as loaded while
        // the activity is still stopped.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Helper.USER_OBJECT_VALUE != null;
            }
        });
        // Restarting the same controller shows that Home appears after the return even though the
        // profile was delivered in the background.
        final MainActivity main = controller.start().resume().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return section(main) instanceof HomeFragment;
            }
        });
        assertEquals("Home", title(main));
    }

    @Test
    public void toolbarActionListsTheUsersNotifications() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        // Clicks the menu item through the Robolectric shadow, with no real toolbar tap; the list
        // must show both of the user's notifications.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        waitForText(main, "Karim Nasser wants to connect");
        assertTrue(texts(main).contains("Registration desk is open"));
        assertEquals("Notifications", title(main));
        assertTrue(section(main) instanceof NotificationFragment);
    }

    @Test
    public void aboutOpensFromHomesButton() {
        MainActivity main = openMainAnonymously();
        // Clicks button_about on the home screen and not the drawer item, so this entry point is
        // checked separately.
        main.findViewById(R.id.button_about).performClick();
        waitForText(main, main.getString(R.string.about_text));
        assertEquals("About", title(main));
        assertTrue(section(main) instanceof AboutFragment);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        // The token is put into the user_info_shared preferences first, so the check below proves
        // logout removes it and not that it was never stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info_shared", Context.MODE_PRIVATE).edit()
                .putString(Helper.ACCESS_TOKEN, Helper.ACCESS_TOKEN_VALUE).commit();

        // The logout drawer item is expected to clear both statics and the stored token, start
        // LoginActivity and finish MainActivity.
        openSection(main, R.id.nav_logout, "Home");
        assertNull(Helper.ACCESS_TOKEN_VALUE);
        assertNull(Helper.USER_OBJECT_VALUE);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_info_shared", Context.MODE_PRIVATE)
                .contains(Helper.ACCESS_TOKEN));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
