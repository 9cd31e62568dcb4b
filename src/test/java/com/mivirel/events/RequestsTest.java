/*
 * Drives the Requests section of MainActivity under Robolectric against the test backend reached
 * through call, and checks both the screen and the server's lists. Each test signs in or stays
 * anonymous, opens the section from the drawer and acts on rows. It then waits until the view
 * changes before reading the server state back with requests. Helper.ACCESS_TOKEN_VALUE is shared
 * static state: requests sends it, and the last test overwrites it so the section's own load is
 * rejected. The later tests cover answers that arrive after the section has been left, which must
 * end without error.
 */
package com.mivirel.events;

import android.support.design.widget.NavigationView;
import android.view.Menu;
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
        // The reply starts with a three-character status and a space, as replies such as "200 []"
        // show, so substring(4) leaves the JSON body. The result joins the two name lists. For
        // example, it reads "[Omar Haddad, Karim Nasser] []" when Accepted holds two people and
        // Pending is empty.
        JSONObject all = new JSONObject(call("/Event/getAllRequests", Helper.ACCESS_TOKEN_VALUE, null).substring(4));
        return names(all.getJSONArray(Helper.ACCEPTED_REQUESTS)) + " " + names(all.getJSONArray(Helper.PENDING_REQUESTS));
    }

    /**
     * Keeps the server's order, so the asserted strings also fix the order in which people were
     * accepted; an empty array gives [].
     */
    private static List<String> names(JSONArray people) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            names.add(people.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /**
     * Passed to waitUntil so a test blocks until no view in the activity shows the text any more,
     * meaning the row has left the list.
     */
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
        // In the fixture Omar is already accepted and Karim is pending: accepted rows hide Accept
        // and pending rows hide Remove.
        assertEquals(View.GONE, omar.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.GONE, karim.findViewById(R.id.button_remove).getVisibility());

        // Accepting appends Karim to the server's Accepted list and empties Pending, which is why
        // the empty_data text then shows.
        karim.findViewById(R.id.button_accept).performClick();
        waitUntil(gone(main, "Karim Nasser"));
        assertTrue(texts(main).contains(main.getString(R.string.empty_data)));
        assertEquals("[Omar Haddad, Karim Nasser] []", requests());

        // Removing deletes Omar from Accepted on the server, leaving only Karim.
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

    @Test
    public void twoQuickAcceptsDropBothRowsAndLeavingDropsThePages() throws Exception {
        // Lina sends an Add request for personID 1 straight to the server before Sara's screen
        // opens, so Sara's section loads with two pending rows.
        call("/Event/sendRequest", token("lina@example.com", "password3"), "{\"personID\":\"1\",\"requestType\":\"Add\"}");
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_request, "Lina Farouk");
        View karim = rowWithText(main, "Karim Nasser");
        rowWithText(main, "Lina Farouk").findViewById(R.id.button_accept).performClick();
        // The pause lets the first accept go out before the second click, so the two answers
        // overlap. Both rows must still go, and Accepted must list Lina before Karim.
        Thread.sleep(500);
        karim.findViewById(R.id.button_accept).performClick();
        waitUntil(gone(main, "Karim Nasser"));
        assertFalse(texts(main).contains("Lina Farouk"));
        assertEquals("[Omar Haddad, Lina Farouk, Karim Nasser] []", requests());

        // Opening Networks must replace the Requests fragment rather than add to it, leaving one
        // fragment in the manager; Lina shows there as she is now accepted.
        openSection(main, R.id.nav_networks, "Lina Farouk");
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    /**
     * The answer is read while the section shows, and its view change waits until it has gone.
     */
    private static void leaveRequestsBeforeTheAnswerShows(MainActivity main) throws Exception {
        // executePendingTransactions commits each drawer switch at once, so the pause is spent
        // with Requests showing while its load is out. Waiting for Lina in Networks confirms the
        // second switch landed.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_request, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(500);
        menu.performIdentifierAction(R.id.nav_networks, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        waitForText(main, "Lina Farouk");
    }

    @Test
    public void leavingBeforeTheAnswerOrAFailureEndsOnARetryOrNothing() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        leaveRequestsBeforeTheAnswerShows(main);
        // A token the server rejects makes the second visit end in a failed answer after the
        // section is gone, as well as the successful one before it.
        Helper.ACCESS_TOKEN_VALUE = "stale";
        leaveRequestsBeforeTheAnswerShows(main);

        // With false the load fails, so the section shows the unexpected_error text and its retry.
        cutOff("getAllRequests", false);
        openSection(main, R.id.nav_request, main.getString(R.string.unexpected_error));
        // With true the retried load is paired with dropHeldCalls, which runs only after Networks
        // is open; settle then lets that late answer finish with no section to update.
        cutOff("getAllRequests", true);
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        openSection(main, R.id.nav_networks, "Lina Farouk");
        dropHeldCalls();
        settle();
    }
}
