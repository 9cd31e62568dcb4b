/*
 * Checks the home screen against the seed: the two-page slider and its dot indicator, the
 * four-item news grid, and the push tag for anonymous and signed-in users. It also opens news
 * details from the slider and the grid, recreates the activity, and makes the home and details
 * calls fail, including once after the user has left home.
 */
package com.mivirel.events;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.NewsDetailsActivity;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /**
     * Waits until the grid has laid out at least one row, meaning the home call answered and its
     * data was bound.
     */
    private static MainActivity waitForNews(final MainActivity main) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) main.findViewById(R.id.home_news_recycler_view)).getChildCount() > 0;
            }
        });
        return main;
    }

    /**
     * Dots are TextViews in layoutDots, in page order; their text colour marks the current page.
     */
    private static int dotColor(MainActivity main, int index) {
        return ((TextView) ((LinearLayout) main.findViewById(R.id.layoutDots)).getChildAt(index)).getCurrentTextColor();
    }

    @Test
    public void homeShowsTheSliderWithDotsAndTheGridAndTagsTheDevice() throws Exception {
        MainActivity main = waitForNews(openMainAnonymously());
        // The device is tagged "annomyns" when nobody is signed in and "2" once omar is signed in.
        assertEquals("annomyns", OneSignal.getSentTags().get("userId"));
        ViewPager slider = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.layoutDots)).getChildCount());
        // The current page's dot is white and the others are gray; switching to page 1 swaps them.
        assertEquals(Color.WHITE, dotColor(main, 0));
        slider.setCurrentItem(1);
        assertEquals(Color.GRAY, dotColor(main, 0));
        assertEquals(Color.WHITE, dotColor(main, 1));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.home_news_recycler_view)).getAdapter().getItemCount());

        waitForNews(openMainAs("omar@example.com", "password2"));
        assertEquals("2", OneSignal.getSentTags().get("userId"));
    }

    @Test
    public void newsDetailsOpenFromASliderPageAndAGridItem() {
        MainActivity main = waitForNews(openMainAnonymously());
        ViewPager slider = (ViewPager) main.findViewById(R.id.view_pager);
        // ViewPager children are not kept in page order, so the page is found by its text.
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            if (texts(page).contains("Keynote hall moves to Hall A")) {
                page.performClick();
            }
        }
        Intent fromSlider = nextStartedActivity();
        // The slider passes the news id in the intent's NEWS_ID extra.
        assertEquals("302", fromSlider.getStringExtra(Helper.NEWS_ID));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, fromSlider).setup().get();
        waitForText(details, "Keynote hall moves to Hall A");

        ((RecyclerView) main.findViewById(R.id.home_news_recycler_view)).getChildAt(1).performClick();
        // Clicking the grid's second row launched this intent; nextStartedActivity returns it
        // after the slider's intent.
        Intent fromGrid = nextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), fromGrid.getComponent().getClassName());
        details = Robolectric.buildActivity(NewsDetailsActivity.class, fromGrid).setup().get();
        waitForText(details, "Free shuttle from the station");
        // A non-empty body view shows the content was rendered.
        assertTrue(((TextView) details.findViewById(R.id.tv_news_details)).getText().length() > 0);
    }

    @Test
    public void unknownNewsShowsNotFound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
        // Id 999 is not in the seed, so the details call ends in the not-found toast.
        Robolectric.buildActivity(NewsDetailsActivity.class, intent.putExtra(Helper.NEWS_ID, "999")).setup();
        waitForToast(R.string.not_found);
    }

    @Test
    public void homeComesBackAfterARecreateAndItsButtonsStillSetTheTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Helper.USER_STATUS, Helper.ANONYMOUS_USER);
        // recreate() destroys and rebuilds the activity as on a configuration change; the home
        // content and its button listeners must come back.
        MainActivity main = waitForNews(Robolectric.buildActivity(MainActivity.class, intent).setup().recreate().get());
        main.findViewById(R.id.button_about).performClick();
        assertEquals(main.getString(R.string.nav_about), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void failedNewsShowTheErrorAndALateFailureAfterLeavingIsHarmless() throws Exception {
        // Without hold, the dead port closes the connection at once, so the home call fails and
        // the error text shows.
        cutOff("getHome", false);
        MainActivity main = openMainAnonymously();
        waitForText(main, main.getString(R.string.unexpected_error));
        cutOff("getNewsDetails", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent.putExtra(Helper.NEWS_ID, "302")).setup().get();
        waitForText(details, details.getString(R.string.unexpected_error));

        // resetState has not run since the first cutOff, so the field already points at the dead
        // port and this only turns holding on: the next home call waits.
        cutOff("getHome", true);
        main = openMainAnonymously();
        // The user leaves home while its call is still pending.
        openSection(main, R.id.nav_about, main.getString(R.string.nav_about));
        // The held call now fails after its screen is gone. settle runs whatever the failure
        // posted, and noBackgroundCrash fails the test if the callback threw.
        dropHeldCalls();
        settle();
    }
}
