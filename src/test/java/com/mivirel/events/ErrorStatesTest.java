/*
 * Covers what the app shows instead of data. The first test drives the offline retry screen
 * through Robolectric's ConnectivityManager shadow; the second checks the empty-list state for a
 * seeded account.
 */
package com.mivirel.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivirel.events.views.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorStatesTest extends AppTestBase {

    @Test
    public void noConnectionShowsTheRetryScreenUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionDetector report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = openMainAnonymously();
        String tryAgain = main.getString(R.string.try_again);
        assertTrue(texts(main).contains(main.getString(R.string.no_internet)));
        viewWithText(main, tryAgain).performClick();
        // Still offline, so tapping try again keeps the retry screen.
        assertTrue(texts(main).contains(tryAgain));

        // A connected Wi-Fi network makes the next tap load the home screen.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        viewWithText(main, tryAgain).performClick();
        waitForText(main, "Welcome to Open Horizons Tech Week");
        assertFalse(texts(main).contains(tryAgain));
    }

    @Test
    public void emptyListShowsTheEmptyState() throws Exception {
        MainActivity main = openMainAs("omar@example.com", "password2");
        // The test relies on this seeded user having no favourites.
        openSection(main, R.id.nav_favourite, main.getString(R.string.empty_data));
    }
}
