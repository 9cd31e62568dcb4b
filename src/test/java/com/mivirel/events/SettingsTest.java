/*
 * Tests the settings section, where the signed-in user edits their profile and submits it from the
 * menu, against the test backend. openSettings must run first in each test: it opens the section
 * and returns a camera photo as the activity result, because an update needs one. Success is
 * traced from the form through the update call and the profile reload to the shared
 * Helper.USER_OBJECT_VALUE and the drawer header. Refused or failed updates, and leaving
 * mid-update, must leave the spinner hidden and raise no error.
 */
package com.mivirel.events;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Opens the settings section and puts a camera photo in the form, as an update needs one.
     */
    private static void openSettings(MainActivity main) {
        openSection(main, R.id.nav_settings, "sara@example.com");
        // Granting CAMERA first lets the image tap start the camera intent instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The result carries an 8 by 8 bitmap under the "data" extra, where a camera thumbnail is
        // returned.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }


    @Test
    public void updatedProfileIsSavedReloadedAndShownInTheDrawerHeader() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSettings(main);
        EditText name = (EditText) main.findViewById(R.id.et_user_name);
        assertEquals("Sara Malik", name.getText().toString());
        Switch profileStatus = (Switch) main.findViewById(R.id.switch_profile_status);
        // Sara's profile starts public in the fixture.
        assertTrue(profileStatus.isChecked());

        name.setText("Sara M. Malik");
        ((EditText) main.findViewById(R.id.et_job_title)).setText("Head of Product");
        ((EditText) main.findViewById(R.id.et_password)).setText("password7");
        profileStatus.setChecked(false);
        // clickMenuItem fires the toolbar action as if it were tapped.
        shadowOf(main).clickMenuItem(R.id.action_update_profile);

        // The header name changes only after the update and the reload both finish, so waiting on
        // it covers the whole chain.
        final TextView headerName = (TextView) ((NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(1).findViewById(R.id.tv_user_name);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return headerName.getText().toString().equals("Sara M. Malik");
            }
        });
        // isPublic is held as a string, so the unchecked switch is stored as "false".
        assertEquals("false", Helper.USER_OBJECT_VALUE.isPublic());
        String profile = call("/Event/getpofile", Helper.ACCESS_TOKEN_VALUE, null);
        // user-1.jpg in the profile shows the photo was uploaded along with the other fields.
        assertTrue(profile, profile.contains("Head of Product") && profile.contains("\"isPublic\":\"false\"")
                && profile.contains("user-1.jpg"));
        // Signing in with the new password checks that the password change was stored.
        token("sara@example.com", "password7");
    }

    @Test
    public void refusedOrFailedUpdateHidesTheSpinnerAndReportsNoSuccess() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSettings(main);
        View spinner = main.findViewById(R.id.progress_bar_add_loading);

        // Another user's email: the server answers 400, so nothing is reloaded.
        ((EditText) main.findViewById(R.id.et_email)).setText("omar@example.com");
        shadowOf(main).clickMenuItem(R.id.action_update_profile);
        // settle lets any remaining work run, so a missing success toast shows no reload followed
        // the 400.
        waitForToast(R.string.check_data);
        settle();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.updated_successfully)));
        assertEquals(View.GONE, spinner.getVisibility());

        // The update is saved but the reload fails, then the update itself fails.
        ((EditText) main.findViewById(R.id.et_email)).setText("sara@example.com");
        // Only the reload fails here, so the update was sent before the error toast appears.
        cutOff("getProfile", false);
        shadowOf(main).clickMenuItem(R.id.action_update_profile);
        waitForToast(R.string.unexpected_error);
        assertEquals(View.GONE, spinner.getVisibility());

        ShadowToast.reset();
        // Toasts are reset so the earlier error does not satisfy the next wait.
        cutOff("postUpdateProfile", false);
        shadowOf(main).clickMenuItem(R.id.action_update_profile);
        waitForToast(R.string.unexpected_error);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void leavingBeforeTheUpdateAnswersCrashesNothing() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSettings(main);
        shadowOf(main).clickMenuItem(R.id.action_update_profile);
        // The section is left right after submitting, and settle then runs the answer with the
        // settings view gone.
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        settle();

        openSettings(main);
        // With true the update answer is held until dropHeldCalls, which runs only after About is
        // open.
        cutOff("postUpdateProfile", true);
        shadowOf(main).clickMenuItem(R.id.action_update_profile);
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        dropHeldCalls();
        settle();
    }
}
