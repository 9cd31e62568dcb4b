/*
 * Robolectric tests of the questions section: two tabs, All Questions and My Questions, each a
 * QuestionsTabFragment inside a ViewPager. pages and page find those fragments through the
 * activity's fragment manager and their child managers, so tests can read the text of one tab. The
 * tests cover the lists per user, the detail dialog, anonymous and empty states, offline and
 * failure retries, and that reopening the section keeps no stale pages.
 */
package com.mivirel.events;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.QuestionsTabFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionsTest extends AppTestBase {

    /**
     * Question texts from the server's data: Sara asked SLIDES and CONFLICTS, and LIBRARIES was
     * asked by someone else.
     */
    private static final String SLIDES = "Will the slides be shared after the talk?";
    private static final String LIBRARIES = "Which libraries do you use for on-device training?";
    private static final String CONFLICTS = "How do you test sync conflicts?";

    /**
     * The tab pages held by the activity's fragments or by their child fragment managers.
     */
    private static List<Fragment> pages(MainActivity main) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            List<Fragment> held = new ArrayList<>(fragment.getChildFragmentManager().getFragments());
            held.add(0, fragment);
            for (Fragment page : held) {
                if (page instanceof QuestionsTabFragment) {
                    pages.add(page);
                }
            }
        }
        return pages;
    }

    /**
     * Matches a page by its "tab_name" argument and returns its root view, failing the test when
     * no page has that name.
     */
    private static View page(MainActivity main, String tabName) {
        for (Fragment fragment : pages(main)) {
            if (tabName.equals(fragment.getArguments().getString("tab_name"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + tabName);
    }

    @Test
    public void questionsTabsListTheQuestionsAndARowOpensItsDetails() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_questions, SLIDES);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_question);
        assertEquals("All Questions", tabs.getTabAt(0).getText().toString());
        assertEquals("My Questions", tabs.getTabAt(1).getText().toString());
        // All Questions lists every question, and an unanswered one shows "No Answer".
        assertTrue(texts(page(main, "All Questions")).containsAll(Arrays.asList(SLIDES,
                "Yes, they will be in the app tonight.", LIBRARIES, CONFLICTS, "No Answer")));

        // Selecting the second tab moves the ViewPager to item 1, where only Sara's own questions
        // appear.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager_question)).getCurrentItem());
        List<String> mine = texts(page(main, "My Questions"));
        assertTrue(mine.containsAll(Arrays.asList(SLIDES, CONFLICTS)));
        assertFalse(mine.contains(LIBRARIES));

        RecyclerView list = (RecyclerView) page(main, "My Questions").findViewById(R.id.questions_recycler_view);
        // Clicks the row whose texts include CONFLICTS; the latest dialog must show that question
        // and "No Answer".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(CONFLICTS)) {
                list.getChildAt(i).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(CONFLICTS, ((TextView) dialog.findViewById(R.id.tv_question)).getText().toString());
        assertEquals("No Answer", ((TextView) dialog.findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void myQuestionsAsksAnonymousUsersToLogInAndIsEmptyWithoutQuestions() throws Exception {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_questions, SLIDES);
        // Anonymous users get a login prompt on My Questions while All Questions still loads;
        // Karim, who asked nothing, sees the empty_data text.
        assertTrue(texts(page(main, "My Questions")).contains(main.getString(R.string.plz_login_msg)));
        assertTrue(texts(page(main, "All Questions")).contains(CONFLICTS));

        main = openMainAs("karim@example.com", "password4");
        openSection(main, R.id.nav_questions, SLIDES);
        assertTrue(texts(page(main, "My Questions")).contains(main.getString(R.string.empty_data)));
    }

    @Test
    public void questionsOfflineShowARetryThatLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting null makes the device
        // look offline to the activity.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_questions, main.getString(R.string.no_internet));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is restored, try again loads the questions without leaving the section.
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        waitForText(main, SLIDES);
    }

    @Test
    public void reopenedQuestionsShowFreshPagesOnly() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_questions, SLIDES);
        // A question is added on the server while the section is open, then the user leaves and
        // comes back so the new question must come from a fresh load.
        call("/Event/askQuestion", Helper.ACCESS_TOKEN_VALUE, "{\"SessionID\":\"201\",\"question\":\"Is there a recording?\"}");
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        openSection(main, R.id.nav_questions, "Is there a recording?");
        // Exactly 2 pages means the pages from the first visit are gone, and My Questions shows
        // the new question.
        assertEquals(2, pages(main).size());
        assertTrue(texts(page(main, "My Questions")).contains("Is there a recording?"));
    }

    @Test
    public void questionsFailureShowsARetryAndALateOneAfterLeavingIsIgnored() throws Exception {
        MainActivity main = openMainAnonymously();
        cutOff("getAllQuestions", false);
        openSection(main, R.id.nav_questions, main.getString(R.string.unexpected_error));

        // The retry is held unanswered while the user moves to About; dropHeldCalls and settle
        // then deliver it late, and the test passes only if that throws nothing.
        cutOff("getAllQuestions", true);
        viewWithText(main, main.getString(R.string.try_again)).performClick();
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        dropHeldCalls();
        settle();
    }
}
