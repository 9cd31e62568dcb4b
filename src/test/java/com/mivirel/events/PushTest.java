/*
 * Robolectric tests of how the app reacts when a OneSignal push is opened or one of its action
 * buttons is tapped. openPush builds an open result holding the push data as additionalData,
 * together with an action type and an action ID, and hands it to OneSignal.openNotification. The
 * tests then check which activity starts next and with what extras, or which toast appears, and in
 * some cases the server state read through call. The push type decides the path: session, request,
 * request_info, announcement, or any other type, which opens MainActivity.
 */
package com.mivirel.events;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.NetworkDetailsActivity;
import com.mivirel.events.views.RequestFragment;
import com.mivirel.events.views.SessionDetailsActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTestBase {

    /**
     * data is JSON text such as {"type":"session","id":"201"}; actionId is null for a plain open
     * and a button ID such as "btnAccept" for ActionTaken.
     */
    private static void openPush(String data, OSNotificationAction.ActionType type, String actionId) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject(data);
        result.action = new OSNotificationAction();
        result.action.type = type;
        result.action.actionID = actionId;
        OneSignal.openNotification(result);
    }

    /**
     * Asserts that the next started activity has the given class and returns its intent, so
     * callers can read extras or build the activity from it.
     */
    private static Intent started(Class<?> activity) {
        Intent next = nextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The accepted-requests array from /Event/getAllRequests as JSON text, searched for a name;
     * substring(4) skips the status prefix ahead of the body.
     */
    private static String accepted() throws Exception {
        return new JSONObject(call("/Event/getAllRequests", Helper.ACCESS_TOKEN_VALUE, null).substring(4))
                .getJSONArray(Helper.ACCEPTED_REQUESTS).toString();
    }

    @Test
    public void sessionPushOpensTheSession() throws Exception {
        // The session id from the push reaches SessionDetailsActivity as ID_NOTIFICATION, and that
        // screen then loads session 201's title.
        openPush("{\"type\":\"session\",\"id\":\"201\"}", OSNotificationAction.ActionType.Opened, null);
        Intent next = started(SessionDetailsActivity.class);
        assertEquals("201", next.getStringExtra(Helper.ID_NOTIFICATION));
        SessionDetailsActivity session = Robolectric.buildActivity(SessionDetailsActivity.class, next).setup().get();
        waitForText(session, "Opening keynote: building for the next billion");
    }

    @Test
    public void acceptButtonOnARequestPushConnectsThePeople() throws Exception {
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        // The accept button answers the request from Karim (ID 4) without opening any screen;
        // after the success toast Karim appears among the accepted requests.
        openPush("{\"type\":\"request\",\"id\":\"4\"}", OSNotificationAction.ActionType.ActionTaken, "btnAccept");
        waitForToast(R.string.sent_successfully);
        assertNull(nextStartedActivity());
        assertTrue(accepted().contains("Karim Nasser"));

        // The request is answered already: the server refuses and the push still shows its toast.
        openPush("{\"type\":\"request\",\"id\":\"4\"}", OSNotificationAction.ActionType.ActionTaken, "btnAccept");
        waitForToast(R.string.check_data);
    }

    @Test
    public void failedAnswerFromARequestPushShowsAnError() throws Exception {
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        cutOff("postSendRequest", false);
        // With postSendRequest cut off, the reject button shows the unexpected_error toast.
        openPush("{\"type\":\"request\",\"id\":\"4\"}", OSNotificationAction.ActionType.ActionTaken, "btnReject");
        waitForToast(R.string.unexpected_error);
    }

    @Test
    public void tappingARequestPushOpensTheSenderUnanswered() throws Exception {
        openMainAs("sara@example.com", "password1");
        // A plain tap on a request push opens NetworkDetailsActivity for the sender, still showing
        // the unanswered received-request prompt.
        openPush("{\"type\":\"request\",\"id\":\"4\"}", OSNotificationAction.ActionType.Opened, null);
        NetworkDetailsActivity details = Robolectric.buildActivity(NetworkDetailsActivity.class,
                started(NetworkDetailsActivity.class)).setup().get();
        waitForText(details, details.getString(R.string.receive_request) + " Karim Nasser");
    }

    /**
     * A request_info push must start MainActivity, which is then built, waits for the user object
     * and is expected to land on RequestFragment titled "Requests" listing Karim.
     */
    private static void openRequestsFromPush() throws Exception {
        openPush("{\"type\":\"request_info\",\"id\":\"4\"}", OSNotificationAction.ActionType.Opened, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Helper.USER_OBJECT_VALUE != null;
            }
        });
        waitForText(main, "Karim Nasser");
        assertEquals("Requests", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof RequestFragment);
    }

    @Test
    public void requestInfoPushOpensMainOnTheRequests() throws Exception {
        // Signed in, the profile still to be fetched: its arrival keeps the requests.
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        openRequestsFromPush();
        // The second run starts with the user object already loaded by the first, so both the
        // fetch path and the already-known path must end on the requests.
        openRequestsFromPush();
    }

    @Test
    public void pushWithoutAKnownTypeOpensMain() throws Exception {
        // A push with no type and one with an unknown type ("poll") both fall back to
        // MainActivity.
        openPush("{\"id\":\"9\"}", OSNotificationAction.ActionType.Opened, null);
        started(MainActivity.class);
        openPush("{\"type\":\"poll\",\"id\":\"9\"}", OSNotificationAction.ActionType.Opened, null);
        started(MainActivity.class);
    }

    @Test
    public void announcementPushKeepsTheSignedInUserInTheDrawer() throws Exception {
        openMainAs("sara@example.com", "password1");
        // The type string "annoucement" is used exactly as the app expects it; the new
        // MainActivity must keep the signed-in user, with her name in the drawer and no login or
        // register entries.
        openPush("{\"type\":\"annoucement\",\"id\":\"801\"}", OSNotificationAction.ActionType.Opened, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitForText(main, "Sara Malik");
        assertFalse(texts(main).contains(main.getString(R.string.login)));
        assertFalse(texts(main).contains(main.getString(R.string.label_register)));
    }
}
