/*
 * Robolectric tests of the networking screens: the network list in MainActivity and
 * NetworkDetailsActivity for one person. They cover sending, accepting and cancelling connection
 * requests, the prompts shown to anonymous and private users, and how failed or held calls put the
 * icons back or show a retry. UI checks are confirmed against the server state that status reads
 * back through the helper's call method, so each action is checked both on screen and on the
 * request record.
 */
package com.mivirel.events;

import android.content.Intent;
import android.view.View;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.LoginActivity;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.NetworkDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestBase {

    /**
     * The request status and sender of a person, as the signed-in user's network list holds them.
     */
    private static String status(String personId) throws Exception {
        // substring(4) drops the prefix before the JSON body; responses from call start with the
        // status code, as RegisterTest checks with "200".
        JSONArray people = new JSONArray(call("/Event/getNetwork", Helper.ACCESS_TOKEN_VALUE, null).substring(4));
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            if (person.getString("ID").equals(personId)) {
                return person.getString("requestStatus") + " " + person.getString("requestSenderID");
            }
        }
        // Failing with the id makes a missing person fail the test clearly instead of returning a
        // misleading status.
        throw new AssertionError("no person " + personId);
    }

    /**
     * Builds the details activity for personId through NETWORK_ID and runs its full setup, so
     * every call opens a fresh instance that reloads from the server.
     */
    private static NetworkDetailsActivity openDetails(String personId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkDetailsActivity.class);
        intent.putExtra(Helper.NETWORK_ID, personId);
        return Robolectric.buildActivity(NetworkDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void contactIconSendsAnAddRequestAndARowOpensThePerson() throws Exception {
        final MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_networks, "Lina Farouk");
        assertTrue(texts(main).contains("Karim Nasser"));

        // The contact icon inside the row that shows Lina Farouk; rowWithText finds the row by its
        // visible text.
        final View contact = rowWithText(main, "Lina Farouk").findViewById(R.id.iv_network_contact);
        contact.performClick();
        waitForToast(R.string.sent_successfully);
        // After a successful send the icon stays visible, and the server then records Lina (ID 3)
        // as pending with sender 1.
        assertTrue(contact.isShown());
        assertEquals("pending 1", status("3"));

        // A row tap starts NetworkDetailsActivity with that person's ID as the NETWORK_ID extra:
        // Karim Nasser is "4".
        rowWithText(main, "Karim Nasser").performClick();
        Intent next = nextStartedActivity();
        assertEquals(NetworkDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra(Helper.NETWORK_ID));
    }

    @Test
    public void anonymousContactTapAsksToLogInAndSendsNothing() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_networks, "Omar Haddad");
        View row = rowWithText(main, "Omar Haddad");
        row.findViewById(R.id.iv_network_contact).performClick();

        assertTrue(texts(main).contains(main.getString(R.string.plz_login_msg)));
        // Nothing was sent: the icon stays visible and the loading spinner never shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_network_contact).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar_add_loading).getVisibility());
    }

    @Test
    public void privateUserContactTapAsksToGoPublicAndSendsNothing() throws Exception {
        // Lina is a private user, so her tap asks her to go public and the server record for Karim
        // stays "none 0".
        MainActivity main = openMainAs("lina@example.com", "password3");
        openSection(main, R.id.nav_networks, "Karim Nasser");
        View row = rowWithText(main, "Karim Nasser");
        row.findViewById(R.id.iv_network_contact).performClick();

        assertTrue(texts(main).contains(main.getString(R.string.you_are_private)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_network_contact).getVisibility());
        assertEquals("none 0", status("4"));
    }

    @Test
    public void acceptingAReceivedRequestShowsTheContacts() throws Exception {
        openMainAs("sara@example.com", "password1");
        NetworkDetailsActivity details = openDetails("4");
        // Karim (ID 4) has already sent Sara a request, so the prompt offers accept and reject but
        // not cancel.
        waitForText(details, details.getString(R.string.receive_request) + " Karim Nasser");
        assertTrue(details.findViewById(R.id.button_reject).isShown());
        assertFalse(details.findViewById(R.id.button_cancel).isShown());

        details.findViewById(R.id.button_accept).performClick();
        // After accepting, the contact-info layout replaces the response layout and the server
        // shows "Accept 0".
        waitUntil(shown(details.findViewById(R.id.show_info_layout)));
        assertFalse(details.findViewById(R.id.show_response_layout).isShown());
        assertEquals("Accept 0", status("4"));

        // A fresh details screen for the now accepted contact shows Karim's email and phone.
        details = openDetails("4");
        waitForText(details, "karim@example.com");
        assertTrue(texts(details).contains("+1 555 0104"));
    }

    @Test
    public void addThenCancelReturnsToTheRequestPrompt() throws Exception {
        openMainAs("sara@example.com", "password1");
        NetworkDetailsActivity details = openDetails("3");
        waitForText(details, "Lina Farouk");

        // iv_request_info sends an Add request: the prompt turns to send_request with only cancel
        // offered, and the server shows "pending 1".
        details.findViewById(R.id.iv_request_info).performClick();
        waitForText(details, details.getString(R.string.send_request) + " Lina Farouk");
        assertTrue(details.findViewById(R.id.button_cancel).isShown());
        assertFalse(details.findViewById(R.id.button_accept).isShown());
        assertFalse(details.findViewById(R.id.button_reject).isShown());
        assertEquals("pending 1", status("3"));

        // Cancelling puts the request icon back and resets the server record to "none 0".
        details.findViewById(R.id.button_cancel).performClick();
        waitUntil(shown(details.findViewById(R.id.iv_request_info)));
        assertFalse(details.findViewById(R.id.show_response_layout).isShown());
        assertEquals("none 0", status("3"));
    }

    @Test
    public void detailsAskPrivateUsersToGoPublicAndAnonymousOnesToLogIn() throws Exception {
        openMainAs("lina@example.com", "password3");
        // Signed in as the private user Lina, the details screen asks her to go public.
        NetworkDetailsActivity details = openDetails("1");
        assertTrue(texts(details).contains(details.getString(R.string.you_are_private)));

        // Clearing both statics makes the next details screen open as an anonymous user without
        // restarting the process.
        Helper.ACCESS_TOKEN_VALUE = null;
        Helper.USER_OBJECT_VALUE = null;
        details = openDetails("1");
        assertTrue(texts(details).contains(details.getString(R.string.plz_login_msg)));
        // The login view on the anonymous prompt starts LoginActivity.
        viewWithText(details, details.getString(R.string.login)).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedNetworkCallsBringTheContactIconBackOrShowARetry() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_networks, "Lina Farouk");
        // Sara and Omar are connected already, so the server answers 400.
        View omar = rowWithText(main, "Omar Haddad").findViewById(R.id.iv_network_contact);
        omar.performClick();
        waitForToast(R.string.check_data);
        // Each failure ends only once the contact icon is shown again, so a failed send never
        // leaves the spinner in its place.
        waitUntil(shown(omar));

        // With false, postSendRequest is expected to fail, giving the unexpected_error toast.
        cutOff("postSendRequest", false);
        View lina = rowWithText(main, "Lina Farouk").findViewById(R.id.iv_network_contact);
        lina.performClick();
        waitForToast(R.string.unexpected_error);
        waitUntil(shown(lina));

        // With true, the send and the following network load stay unanswered while the user moves
        // to Speakers; dropHeldCalls and settle then let them finish after the screens are gone,
        // and the test passes only if nothing throws.
        cutOff("postSendRequest", true);
        lina.performClick();
        cutOff("getAllNetwork", true);
        openSection(main, R.id.nav_networks, "Network");
        openSection(main, R.id.nav_speakers, "Nadia Rahman");
        dropHeldCalls();
        settle();

        // A plain failure of getAllNetwork on a fresh open shows the error text with a try-again
        // view.
        cutOff("getAllNetwork", false);
        openSection(main, R.id.nav_networks, main.getString(R.string.unexpected_error));
        assertTrue(texts(main).contains(main.getString(R.string.try_again)));
    }

    @Test
    public void failedDetailsRequestsBringTheRequestIconBack() throws Exception {
        openMainAs("sara@example.com", "password1");
        NetworkDetailsActivity details = openDetails("3");
        waitForText(details, "Lina Farouk");
        View icon = details.findViewById(R.id.iv_request_info);
        // A made-up token makes the server refuse the request, giving the unauthorized toast and
        // the icon back.
        Helper.ACCESS_TOKEN_VALUE = "stale";
        icon.performClick();
        waitForToast(R.string.unauthorized);
        waitUntil(shown(icon));

        cutOff("postSendRequest", false);
        icon.performClick();
        waitForToast(R.string.unexpected_error);
        waitUntil(shown(icon));
        // After a failed call the spinner is hidden and no response layout is shown, so the screen
        // looks as it did before the tap.
        assertFalse(details.findViewById(R.id.progress_bar_add_loading).isShown());
        assertFalse(details.findViewById(R.id.show_response_layout).isShown());
    }

    @Test
    public void detailsShowPendingRequestsWithoutTheOwnProfileAndARetryWhenTheCallFails() throws Exception {
        // Only the static token is set and MainActivity is never opened, so these details screens
        // work without the user's own profile being loaded.
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        NetworkDetailsActivity details = openDetails("4");
        waitForText(details, details.getString(R.string.receive_request) + " Karim Nasser");
        // Sends the Add request straight to the server, so the next details screen for Lina (ID 3)
        // must show it as a sent request.
        call("/Event/sendRequest", Helper.ACCESS_TOKEN_VALUE, "{\"personID\":\"3\",\"requestType\":\"Add\"}");
        details = openDetails("3");
        waitForText(details, details.getString(R.string.send_request) + " Lina Farouk");

        // Once getNetworkDetails fails, a new details screen shows the error text with a try-again
        // view.
        cutOff("getNetworkDetails", false);
        details = openDetails("3");
        waitForText(details, details.getString(R.string.unexpected_error));
        assertTrue(texts(details).contains(details.getString(R.string.try_again)));
    }

    @Test
    public void failedNotificationsShowARetryAndALateFailureIsIgnored() throws Exception {
        MainActivity main = openMainAnonymously();
        // The first load fails and shows the error; the retry is then held and the user moves away
        // before dropHeldCalls and settle finish it. The test has no final assertion, so it passes
        // only if that late result throws nothing.
        cutOff("getAllNotification", false);
        openSection(main, R.id.nav_notification, main.getString(R.string.unexpected_error));
        cutOff("getAllNotification", true);
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        openSection(main, R.id.nav_speakers, "Nadia Rahman");
        dropHeldCalls();
        settle();
    }
}
