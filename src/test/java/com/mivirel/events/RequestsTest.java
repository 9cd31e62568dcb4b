package com.mivirel.events;

import android.view.View;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.RequestFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RequestsTest extends AppTestBase {

    /**
     * The names in the signed-in user's Accepted and received pending lists on the server.
     */
    private static String requests() throws Exception {
        JSONObject all = new JSONObject(call("/Event/getAllRequests", Helper.ACCESS_TOKEN_VALUE, null).substring(4));
        return names(all.getJSONArray(Helper.ACCEPTED_REQUESTS)) + " " + names(all.getJSONArray(Helper.PENDING_REQUESTS));
    }

    private static List<String> names(JSONArray people) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            names.add(people.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static Callable<Boolean> gone(final MainActivity main, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(main).contains(text);
            }
        };
    }

    @Test
    public void acceptAndRemoveAnswerTheRequestAndDropTheRow() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_request, "Karim Nasser");
        waitForText(main, "Omar Haddad");
        assertEquals("Requests", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof RequestFragment);
        assertTrue(texts(main).contains("Accepted"));
        assertTrue(texts(main).contains("Pending"));

        View omar = rowWithText(main, "Omar Haddad");
        View karim = rowWithText(main, "Karim Nasser");
        assertEquals(View.GONE, omar.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.GONE, karim.findViewById(R.id.button_remove).getVisibility());

        karim.findViewById(R.id.button_accept).performClick();
        waitUntil(gone(main, "Karim Nasser"));
        assertTrue(texts(main).contains(main.getString(R.string.empty_data)));
        assertEquals("[Omar Haddad, Karim Nasser] []", requests());

        omar.findViewById(R.id.button_remove).performClick();
        waitUntil(gone(main, "Omar Haddad"));
        assertEquals("[Karim Nasser] []", requests());
    }

    @Test
    public void anonymousUserIsAskedToLogIn() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_request, main.getString(R.string.plz_login_msg));
        assertFalse(texts(main).contains("Accepted"));
    }
}
