/*
 * Exercises the agenda, My favourites and session details screens against the test backend. It
 * covers favouriting and unfavouriting, asking questions, poll votes, login prompts for anonymous
 * users, offline and failure states, and late answers after a section is left. Tests act through
 * views and wait on drawable, text or toast changes, then read the backend directly with call to
 * confirm what was stored. Helper.ACCESS_TOKEN_VALUE is the shared static token: the details tests
 * set it themselves before opening SessionDetailsActivity, while anonymous tests leave it unset.
 * Session 201 holds the keynote and its poll, whose answers are 501 and 502.
 */
package com.mivirel.events;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.LoginActivity;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.SessionDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {

    /**
     * Titles must match the backend fixture text exactly, since rows are found by their visible
     * text.
     */
    private static final String KEYNOTE = "Opening keynote: building for the next billion";
    private static final String WORKSHOP = "Workshop: offline-first mobile apps";
    private static final String POLL = "Which network do most of your users have?";

    /**
     * findContainingItemView climbs from the view holding the text to the direct child of the
     * list, so clicks land on the whole row, not on one label.
     */
    private static View row(MainActivity main, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.session_recycler_view);
        return list.findContainingItemView(viewWithText(main, text));
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so comparing states tells
     * which icon is set without comparing pixels.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
    }

    /**
     * Returns the raw reply with its status prefix, so an empty list reads "200 []".
     */
    private static String favourites(String token) throws Exception {
        return call("/Event/getAllfavourate", token, null);
    }

    /**
     * Reads the first question of session 201 with no token and returns the votes of the matching
     * answer; an unknown id fails the test instead of returning zero.
     */
    private static int votes(String answerId) throws Exception {
        JSONArray answers = new JSONObject(call("/Event/getSessionDetails/201", null, null).substring(4))
                .getJSONObject("Question").getJSONArray("AllQuestion").getJSONObject(0).getJSONArray("Question_Answer");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("answerID").equals(answerId)) {
                return answers.getJSONObject(i).getInt("votes");
            }
        }
        throw new AssertionError("no answer " + answerId);
    }

    /**
     * setup takes the activity through create, start and resume, and waiting for the given text
     * means the details load has answered before the test goes on.
     */
    private static SessionDetailsActivity openSession(String id, String shownText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class);
        intent.putExtra(Helper.SESSION_ID, id);
        SessionDetailsActivity details = Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();
        waitForText(details, shownText);
        return details;
    }

    @Test
    public void agendaFavouritesARowAndOpensTheSession() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_agenda, KEYNOTE);
        assertTrue(texts(main).contains("Day 1 - Build"));
        final ImageView icon = (ImageView) row(main, KEYNOTE).findViewById(R.id.iv_ic_favourite);
        // In the fixture Sara has not favourited the keynote, so its row starts with the outline
        // icon.
        assertTrue(shows(icon, R.drawable.ic_favorite_border));

        icon.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(icon, R.drawable.ic_favorite);
            }
        });
        // The backend lists favourites as objects with a quoted string Id, so this match checks
        // that session 201 was stored.
        assertTrue(favourites(Helper.ACCESS_TOKEN_VALUE).contains("\"Id\":\"201\""));

        row(main, KEYNOTE).performClick();
        // Clicking the row body, not the icon, starts SessionDetailsActivity with the session id
        // as a string extra.
        Intent next = nextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra(Helper.SESSION_ID));
    }

    @Test
    public void agendaUnfavouringKeepsTheRow() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_agenda, WORKSHOP);
        ImageView icon = (ImageView) row(main, WORKSHOP).findViewById(R.id.iv_ic_favourite);
        icon.performClick();
        // Workshop is Sara's only favourite, so unfavouring empties the server list; the row stays
        // because the agenda shows every session.
        waitForToast(R.string.updated_successfully);
        assertTrue(shows(icon, R.drawable.ic_favorite_border));
        assertTrue(texts(main).contains(WORKSHOP));
        assertEquals("200 []", favourites(Helper.ACCESS_TOKEN_VALUE));
    }

    @Test
    public void agendaAsksAnonymousUsersToLogInAndHeadersOpenNothing() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_agenda, KEYNOTE);
        View row = row(main, KEYNOTE);
        // An anonymous click stops at a toast before any request is made.
        row.findViewById(R.id.iv_ic_favourite).performClick();
        assertEquals(main.getString(R.string.plz_login), ShadowToast.getTextOfLatestToast());
        // the progress bar stands in for the icon only while a request is out
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar_add_loading).getVisibility());

        // Day headers are rows of the same list but start no activity when clicked.
        row(main, "Day 1 - Build").performClick();
        assertNull(nextStartedActivity());
    }

    @Test
    public void agendaOfflineShowsARetryThatLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back; setting null makes the app see
        // no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_agenda, main.getString(R.string.no_internet));

        // After restoring it, tapping retry must load the agenda without reopening the section.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        waitForText(main, KEYNOTE);
    }

    @Test
    public void myFavouritesListsTheUsersSessionsAndUnfavouringRemovesTheRow() throws Exception {
        final MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_favourite, WORKSHOP);
        // My favourites holds only Sara's favourited sessions and no day headers.
        assertFalse(texts(main).contains(KEYNOTE));
        assertFalse(texts(main).contains("Day 1 - Build"));

        row(main, WORKSHOP).findViewById(R.id.iv_ic_favourite).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(main).contains(WORKSHOP);
            }
        });
        // A count of zero shows the row was taken out of the adapter's data, not just hidden.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.session_recycler_view)).getAdapter().getItemCount());
        assertEquals("200 []", favourites(Helper.ACCESS_TOKEN_VALUE));
    }

    @Test
    public void myFavouritesAsksForLoginWhenAnonymousOrTheTokenIsRejected() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_favourite, main.getString(R.string.plz_login_msg));
        // Tapping login starts LoginActivity and finishes MainActivity.
        viewWithText(main, main.getString(R.string.login)).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        main = openMainAnonymously();
        // A rejected token ends like no login: the prompt shows, and the unauthorized toast
        // follows once the server answers.
        Helper.ACCESS_TOKEN_VALUE = "expired-token";
        openSection(main, R.id.nav_favourite, main.getString(R.string.plz_login_msg));
        waitForToast(R.string.unauthorized);
    }

    @Test
    public void sessionDetailsShowSpeakersAndAskAQuestion() throws Exception {
        // token signs in on the server, and putting the result in the shared value makes the
        // activity act as Sara.
        String token = token("sara@example.com", "password1");
        Helper.ACCESS_TOKEN_VALUE = token;
        SessionDetailsActivity details = openSession("201", KEYNOTE);
        List<String> texts = texts(details);
        assertTrue(texts.contains("Tuesday, 13 May 2025"));
        assertTrue(texts.contains("Hall A"));
        assertTrue(texts.contains("Nadia Rahman"));
        assertTrue(texts.contains("Youssef Amin"));
        // The description is matched as a substring of all texts, since the view holding it may
        // carry more than this sentence.
        assertTrue(texts.toString().contains("How small teams build apps that work on slow networks."));
        // A set adapter shows the twitter list was built for this session; session 203 below gets
        // none.
        assertTrue(((RecyclerView) details.findViewById(R.id.recycler_view_twitter)).getAdapter() != null);

        viewWithText(details, "Ask a question").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_question)).setText("Will there be a recording?");
        // The dialog closes only after the server confirms, and the question then appears in
        // Sara's own questions.
        dialog.findViewById(R.id.tv_send).performClick();
        waitForToast(R.string.sent_successfully);
        assertFalse(dialog.isShowing());
        assertTrue(new JSONObject(call("/Event/getQuestions", token, null).substring(4))
                .getJSONArray("myQuestions").toString().contains("Will there be a recording?"));
    }

    @Test
    public void sessionDetailsRecordAVoteAndToggleTheFavourite() throws Exception {
        Helper.ACCESS_TOKEN_VALUE = token("sara@example.com", "password1");
        SessionDetailsActivity details = openSession("201", POLL);
        View pager = details.findViewById(R.id.view_pager_questions);
        // Sending with no answer picked is refused on the device with a toast, before any request.
        pager.findViewById(R.id.tv_action).performClick();
        assertEquals("Please Choose One", ShadowToast.getTextOfLatestToast());

        // The option for answer 501 is found by view id 501.
        pager.findViewById(501).performClick();
        pager.findViewById(R.id.tv_action).performClick();
        waitForToast(R.string.sent_successfully);
        // The anonymous test shows 501 starts at 0, so 1 here is this vote; 502 staying at 1 shows
        // only the picked answer counted.
        assertEquals(1, votes("501"));
        assertEquals(1, votes("502"));

        final ImageView fab = (ImageView) details.findViewById(R.id.fab_favourite);
        // The details button toggles: the white filled icon after favouriting, the white outline
        // after undoing, each checked against the server.
        fab.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(fab, R.drawable.ic_favorite_white);
            }
        });
        assertTrue(favourites(Helper.ACCESS_TOKEN_VALUE).contains("\"Id\":\"201\""));
        fab.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(fab, R.drawable.ic_favorite_border_white);
            }
        });
        assertFalse(favourites(Helper.ACCESS_TOKEN_VALUE).contains("\"Id\":\"201\""));
    }

    @Test
    public void sessionDetailsAskAnonymousUsersToLogIn() throws Exception {
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.plz_login_msg);
        SessionDetailsActivity details = openSession("201", KEYNOTE);
        // A fresh activity is opened for each action, so each prompt comes from that action alone.
        details.findViewById(R.id.fab_favourite).performClick();
        assertTrue(texts(details).contains(prompt));

        details = openSession("201", KEYNOTE);
        viewWithText(details, "Ask a question").performClick();
        assertTrue(texts(details).contains(prompt));
        // No dialog means the question form never opened.
        assertNull(ShadowDialog.getLatestDialog());

        details = openSession("201", POLL);
        details.findViewById(501).performClick();
        details.findViewById(R.id.tv_action).performClick();
        assertTrue(texts(details).contains(prompt));
        // The vote was never sent, so answer 501 still has none.
        assertEquals(0, votes("501"));
    }

    @Test
    public void sessionDetailsHideEmptySectionsAndReportAnUnknownSession() {
        // Session 203 has no speakers, questions or tweets, so those titles and lists are hidden
        // and the twitter list gets no adapter.
        SessionDetailsActivity details = openSession("203", "Lunch and startup booths");
        assertEquals(View.GONE, details.findViewById(R.id.tv_title_speakers).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.speaker_recycler_view).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_title_question).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.view_pager_questions).getVisibility());
        assertNull(((RecyclerView) details.findViewById(R.id.recycler_view_twitter)).getAdapter());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class);
        // A session id the server does not know ends in the not_found toast.
        intent.putExtra(Helper.SESSION_ID, "999");
        Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup();
        waitForToast(R.string.not_found);
    }

    @Test
    public void agendaFailureShowsARetryAndLateAnswersAfterLeavingAreIgnored() throws Exception {
        MainActivity main = openMainAnonymously();
        // With false the agenda load fails, so the section shows the error text and a retry.
        cutOff("getAgenda", false);
        openSection(main, R.id.nav_agenda, main.getString(R.string.unexpected_error));

        // The retried load is now held; About opens before dropHeldCalls lets it answer, and
        // settle must run that answer without error.
        cutOff("getAgenda", true);
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        dropHeldCalls();
        settle();

        // the backend answers under its own lock, so holding it keeps the 401 back until the list is left
        Helper.ACCESS_TOKEN_VALUE = "expired-token";
        synchronized (server) {
            openSection(main, R.id.nav_favourite, main.getString(R.string.nav_my_favourite));
            openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        }
        // Leaving the lock lets the 401 arrive after About is showing, and settle runs it.
        settle();
    }

    @Test
    public void agendaFavouriteFailuresBringTheIconBack() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_agenda, WORKSHOP);
        // Both actions fail, so the keynote, which is not a favourite, tests the favourite failure
        // and the workshop tests the unfavourite failure.
        cutOff("FAVOURITE_ACTION", false);
        cutOff("UN_FAVOURITE_ACTION", false);
        for (String title : new String[] {KEYNOTE, WORKSHOP}) {
            // Resetting toasts keeps the first row's error from satisfying the second wait.
            ShadowToast.reset();
            View row = row(main, title);
            row.findViewById(R.id.iv_ic_favourite).performClick();
            waitForToast(R.string.unexpected_error);
            // After the error the icon is back and the spinner hidden, so the row can be tapped
            // again.
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_ic_favourite).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progress_bar_add_loading).getVisibility());
        }
    }

    @Test
    public void myFavouritesRemovesBothRowsWhenTwoAnswersArriveTogether() throws Exception {
        final MainActivity main = openMainAs("sara@example.com", "password1");
        // Favourites the keynote directly on the server so the list opens with two rows.
        call("/Event/favourateAction", Helper.ACCESS_TOKEN_VALUE, "{\"sessionID\":\"201\"}");
        openSection(main, R.id.nav_favourite, KEYNOTE);
        row(main, KEYNOTE).findViewById(R.id.iv_ic_favourite).performClick();
        row(main, WORKSHOP).findViewById(R.id.iv_ic_favourite).performClick();
        // both answers are queued before the list lays out again
        Thread.sleep(500);
        // Both answers remove rows from the same list; a count of zero shows neither removal was
        // lost.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.session_recycler_view)).getAdapter().getItemCount() == 0;
            }
        });
        assertEquals("200 []", favourites(Helper.ACCESS_TOKEN_VALUE));
    }

    @Test
    public void sessionDetailsShowARetryOnAnyOtherFailure() throws Exception {
        // A failing details load shows the generic error text together with a retry.
        cutOff("getSessionDetails", false);
        SessionDetailsActivity details = openSession("201", RuntimeEnvironment.getApplication().getString(R.string.unexpected_error));
        assertTrue(texts(details).contains(details.getString(R.string.try_again)));
    }
}
