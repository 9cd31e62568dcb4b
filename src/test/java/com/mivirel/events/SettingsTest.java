package com.mivirel.events;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void updatedProfileIsSavedReloadedAndShownInTheDrawerHeader() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_settings, "sara@example.com");
        EditText name = (EditText) main.findViewById(R.id.et_user_name);
        assertEquals("Sara Malik", name.getText().toString());
        Switch profileStatus = (Switch) main.findViewById(R.id.switch_profile_status);
        assertTrue(profileStatus.isChecked());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        name.setText("Sara M. Malik");
        ((EditText) main.findViewById(R.id.et_job_title)).setText("Head of Product");
        profileStatus.setChecked(false);
        shadowOf(main).clickMenuItem(R.id.action_update_profile);

        final TextView headerName = (TextView) ((NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(1).findViewById(R.id.tv_user_name);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return headerName.getText().toString().equals("Sara M. Malik");
            }
        });
        assertEquals("false", Helper.USER_OBJECT_VALUE.isPublic());
        String profile = call("/Event/getpofile", Helper.ACCESS_TOKEN_VALUE, null);
        assertTrue(profile, profile.contains("Head of Product") && profile.contains("\"isPublic\":\"false\"")
                && profile.contains("user-1.jpg"));
    }
}
