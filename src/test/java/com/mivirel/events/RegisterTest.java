/*
 * Robolectric tests of RegisterActivity: filling the form, taking a profile photo, submitting, and
 * the outcomes of success, failed checks, a used email and a failed call. The helpers must run in
 * order: fill builds a fresh activity into the register field, takePhoto then feeds it a camera
 * result, and submitting clicks imageView_done. On success the tests check the stored token, the
 * start of MainActivity and the new profile on the server.
 */
package com.mivirel.events;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /**
     * Set by fill; the other helpers and tests use it, so fill must run first.
     */
    private RegisterActivity register;

    private void fill(String email, String password) {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The six text fields all get the same non-empty text; email and password are set on their
        // own so each test can make them invalid.
        int[] fields = {R.id.et_user_name, R.id.et_job_title, R.id.et_company_name, R.id.et_phone, R.id.et_linked_in, R.id.et_other};
        for (int field : fields) {
            ((EditText) register.findViewById(field)).setText("Nour Adel");
        }
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
    }

    private void takePhoto() {
        // The CAMERA permission is granted first so handleCaptureImage starts the capture intent,
        // checked next by its action.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        register.handleCaptureImage(null);
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Sends back an 8 by 8 bitmap as the "data" extra with RESULT_OK, as a camera result would
        // carry it.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, photo);
    }

    private void submitAndWaitForToast(final int message) {
        register.findViewById(R.id.imageView_done).performClick();
        waitForToast(message);
    }

    @Test
    public void registeringWithAPhotoSavesTheTokenAndOpensMain() throws Exception {
        fill("nour@example.com", "password9");
        takePhoto();
        register.findViewById(R.id.imageView_done).performClick();
        // The activity finishes when registering succeeds, so waiting for it means the call has
        // completed.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });

        String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info_shared", Context.MODE_PRIVATE)
                .getString(Helper.ACCESS_TOKEN, null);
        // The token saved in user_info_shared must equal the static token; MainActivity then
        // starts as EXIST_USER.
        assertEquals(token, Helper.ACCESS_TOKEN_VALUE);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Helper.EXIST_USER, next.getIntExtra(Helper.USER_STATUS, -1));
        // The saved token must work on the server: getpofile answers with "200" and the new email.
        String profile = call("/Event/getpofile", token, null);
        assertTrue(profile, profile.startsWith("200") && profile.contains("nour@example.com"));
    }

    @Test
    public void formChecksStopThePostInOrder() {
        // Each fill builds a new form, so no photo carries over. The order of checks shows in the
        // last case: it lacks both a user name and a photo yet gets check_data, not
        // empty_profile_image.
        fill("nour@example.com", "short");
        submitAndWaitForToast(R.string.check_password);
        fill("nour.example.com", "password9");
        submitAndWaitForToast(R.string.check_email);
        fill("nour@example.com", "password9");
        submitAndWaitForToast(R.string.empty_profile_image);
        fill("", "password9");
        submitAndWaitForToast(R.string.check_data);
        assertNull(Helper.ACCESS_TOKEN_VALUE);
    }

    @Test
    public void usedEmailOrAFailedCallKeepsTheForm() throws Exception {
        // The email is already taken, so the server refuses, the form stays visible and no token
        // is set.
        fill("sara@example.com", "password9");
        takePhoto();
        submitAndWaitForToast(R.string.check_data);
        waitUntil(shown(register.findViewById(R.id.all_data)));
        assertFalse(register.isFinishing());
        assertNull(Helper.ACCESS_TOKEN_VALUE);

        // The same form, photo included, is sent again with the register call cut off; the error
        // toast shows and the form stays.
        cutOff("postRegisterACTION", false);
        submitAndWaitForToast(R.string.unexpected_error);
        assertTrue(register.findViewById(R.id.all_data).isShown());
    }
}
