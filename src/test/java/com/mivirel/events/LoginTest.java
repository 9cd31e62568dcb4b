/*
 * Drives LoginActivity through its form. It covers a successful login that stores the token and
 * hands over to MainActivity, and input rejected before any request. It also covers a wrong
 * password and a failed call, both of which keep the form, and the Skip and Register buttons.
 */
package com.mivirel.events;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.LoginActivity;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * The activity from the latest submit(), kept so tests can read its state afterwards.
     */
    private LoginActivity login;

    private void submit(String email, String password) {
        // Each submission builds a new activity and replaces login with it.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.et_user_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void loginSavesTheTokenAndMainFetchesTheProfile() {
        // The padded email still logs in, so the form has to trim it before the request.
        submit(" sara@example.com ", "password1");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity finishing marks the end of a successful login.
                return login.isFinishing();
            }
        });
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info_shared", Context.MODE_PRIVATE)
                .getString(Helper.ACCESS_TOKEN, null);
        // The saved token and the in-memory token must be the same value.
        assertEquals(token, Helper.ACCESS_TOKEN_VALUE);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Starts the intent the login launched, so MainActivity fetches the profile with that
        // token.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Helper.USER_OBJECT_VALUE != null;
            }
        });
        assertEquals("Sara Malik", Helper.USER_OBJECT_VALUE.getTitle());
    }

    @Test
    public void badInputIsRejectedBeforeAnyCall() {
        submit("", "password1");
        // Rejected input shows this toast at once with no wait, since no request is made.
        assertEquals("check your input!", ShadowToast.getTextOfLatestToast());
        submit("sara", "password1");
        assertEquals("check your input!", ShadowToast.getTextOfLatestToast());
        // Only the last submission's activity is checked, and it started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(Helper.isValidEmail("sara@example.com") && !Helper.isValidEmail("sara"));
    }

    @Test
    public void wrongPasswordOrAFailedCallKeepsTheForm() throws Exception {
        submit("sara@example.com", "wrong-password");
        waitForToast(R.string.unauthorized);
        // The form is shown again once the failed request ends.
        waitUntil(shown(login.findViewById(R.id.et_user_name)));
        assertFalse(login.isFinishing());
        // resetState cleared the token, and a rejected login leaves it unset.
        assertNull(Helper.ACCESS_TOKEN_VALUE);

        // Connections to the dead port close at once, so the login call fails with an error other
        // than unauthorized.
        cutOff("postLoginACTION", false);
        submit("sara@example.com", "password1");
        waitForToast(R.string.unexpected_error);
        assertTrue(login.findViewById(R.id.et_user_name).isShown());
    }

    @Test
    public void skipOpensMainAnonymouslyAndRegisterOpensTheForm() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        viewWithText(login, "Skip").performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With -1 as the default, a missing extra fails the comparison.
        assertEquals(Helper.ANONYMOUS_USER, next.getIntExtra(Helper.USER_STATUS, -1));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        viewWithText(login, "Register").performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
