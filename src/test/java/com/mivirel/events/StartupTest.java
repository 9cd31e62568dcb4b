/*
 * Covers startup listing, booking, the appointment tabs, cancelling and rescheduling. Each step is
 * checked twice: once on screen, and once by calling the backend directly with call(path, token,
 * body) and inspecting the returned text. AppTestBase helpers open MainActivity as a given user
 * and open a drawer section until a text shows. cutOff, dropHeldCalls and settle interfere with
 * named calls to test failures and late answers. Every booking flow ends in bookSlot, which must
 * run right after the tap that opens the dialog.
 */
package com.mivirel.events;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.AppointmentFragment;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.StartUpDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    /**
     * Picks a free slot in the booking dialog once the server has listed them, and sends it.
     */
    private static void bookSlot(final int slotId) {
        // The dialog is taken before any waiting, so it is the one opened by the caller's last
        // tap. The slot's radio button is found by using the slot id as its view id.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view does not exist until the slot list has arrived and been added to the
                // dialog.
                return dialog.findViewById(slotId) != null;
            }
        });
        ((RadioButton) dialog.findViewById(slotId)).performClick();
        // tv_action sends the choice. The success toast is the only sign that the request was
        // answered.
        dialog.findViewById(R.id.tv_action).performClick();
        waitForToast(R.string.updated_successfully);
    }

    @Test
    public void bookingFromTheListIconSendsTheChosenSlot() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_start_up, "Stitchboard");
        RecyclerView startups = (RecyclerView) main.findViewById(R.id.start_up_recycler_view);
        // Child 2 is the third visible row. openSection has already waited for "Stitchboard", so
        // the rows are laid out.
        startups.getChildAt(2).findViewById(R.id.iv_start_up_booking).performClick();
        bookSlot(607);

        // Startup 103's free list must still offer 606 but no longer 607, since only the chosen
        // slot is taken.
        String free = call("/Event/getAvaliableAppoiments/103", null, null);
        assertTrue(free.contains("606") && !free.contains("607"));
        // Queries with the token the app is holding, so the answer is this user's own
        // appointments. The body doubles as the failure message.
        String pending = call("/Event/getAppoiments", Helper.ACCESS_TOKEN_VALUE, null);
        assertTrue(pending, pending.contains("Stitchboard"));
    }

    @Test
    public void detailsScreenShowsTheStartupAndBooks() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_start_up, "Tidewatch");
        ((RecyclerView) main.findViewById(R.id.start_up_recycler_view)).getChildAt(1).performClick();
        // The row tap only records an Intent. Its START_UP_ID extra is a String, hence "102"
        // rather than a number.
        Intent intent = nextStartedActivity();
        assertEquals("102", intent.getStringExtra(Helper.START_UP_ID));

        // Robolectric does not start the recorded activity itself, so the details screen is built
        // from that Intent.
        StartUpDetailsActivity details = Robolectric.buildActivity(StartUpDetailsActivity.class, intent).setup().get();
        waitForText(details, "Tidewatch");
        // The booking button is found by its label text, not by its id.
        viewWithText(details, details.getString(R.string.label_book_appointment)).performClick();
        bookSlot(605);
        assertFalse(call("/Event/getAvaliableAppoiments/102", null, null).contains("605"));
    }

    @Test
    public void appointmentsShowAcceptedAndPendingTabsAndCancel() throws Exception {
        // Books slot 606 at startup 103 as this user before the app opens, so the appointments
        // section has a new pending entry to show alongside the existing one.
        call("/Event/requestAppoiment", token("sara@example.com", "password1"), "{\"startupID\":\"103\",\"appoimentID\":\"606\"}");
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_appointment, "Greenleaf Ledger");
        // Waiting for both names ensures both the accepted and the pending lists have loaded.
        waitForText(main, "Stitchboard");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof AppointmentFragment);
        assertTrue(texts(main).contains("Appointments"));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_appointment);
        assertEquals("Accepted", tabs.getTabAt(0).getText().toString());
        assertEquals("Pending", tabs.getTabAt(1).getText().toString());

        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_appointment);
        // Only the pages the pager has created are its children, so each one is searched for the
        // row to cancel.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (texts(page).contains("Greenleaf Ledger")) {
                // The Greenleaf Ledger row offers no Reschedule, unlike the pending rows counted
                // in pendingRows.
                assertFalse(page.findViewById(R.id.button_reschedule).isShown());
                page.findViewById(R.id.button_cancel).performClick();
            }
        }
        // The cancel request runs in the background, so the test polls the backend until slot 601
        // is free again.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Inside the anonymous Callable, a bare call(...) would resolve to Callable.call
                // and not compile, so the helper is named through its class.
                return AppTestBase.call("/Event/getAvaliableAppoiments/101", null, null).contains("601");
            }
        });
        String appointments = call("/Event/getAppoiments", Helper.ACCESS_TOKEN_VALUE, null);
        assertFalse(appointments.contains("Greenleaf Ledger"));
        assertTrue(appointments.contains("Stitchboard"));
    }

    /**
     * The Pending tab's rows for a startup, once the appointments have loaded.
     */
    private static int pendingRows(MainActivity main, String startup) {
        openSection(main, R.id.nav_appointment, startup);
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_appointment);
        int rows = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pages.getChildAt(i).findViewById(R.id.start_up_recycler_view);
            // The count adds up over all pages. A row counts only if it names the startup and
            // shows Reschedule.
            for (int j = 0; j < list.getChildCount(); j++) {
                if (texts(list.getChildAt(j)).contains(startup) && list.getChildAt(j).findViewById(R.id.button_reschedule).isShown()) {
                    rows++;
                }
            }
        }
        return rows;
    }

    @Test
    public void rescheduleMovesTheBookingToTheNewSlot() throws Exception {
        // Karim holds 607 before the app opens, so moving to 608 must release 607.
        call("/Event/requestAppoiment", token("karim@example.com", "password4"), "{\"startupID\":\"103\",\"appoimentID\":\"607\"}");
        MainActivity main = openMainAs("karim@example.com", "password4");
        assertEquals(1, pendingRows(main, "Stitchboard"));
        rowWithText(main, "Stitchboard").findViewById(R.id.button_reschedule).performClick();
        Intent intent = nextStartedActivity();
        assertEquals("103", intent.getStringExtra(Helper.START_UP_ID));

        StartUpDetailsActivity details = Robolectric.buildActivity(StartUpDetailsActivity.class, intent).setup().get();
        waitForText(details, "Stitchboard");
        viewWithText(details, details.getString(R.string.label_book_appointment)).performClick();
        bookSlot(608);

        String free = call("/Event/getAvaliableAppoiments/103", null, null);
        assertTrue(free, free.contains("607") && !free.contains("608"));
        String appointments = call("/Event/getAppoiments", Helper.ACCESS_TOKEN_VALUE, null);
        // indexOf equal to lastIndexOf means "Stitchboard" occurs at most once. The count check
        // below rules out zero, so the move did not leave two bookings.
        assertEquals(appointments, appointments.indexOf("Stitchboard"), appointments.lastIndexOf("Stitchboard"));
        // A freshly opened MainActivity reloads the appointments, so this count reflects the
        // backend rather than the old screen.
        assertEquals(1, pendingRows(openMainAs("karim@example.com", "password4"), "Stitchboard"));
    }

    @Test
    public void sendingBeforeTheSlotsArriveAsksForOne() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_start_up, "Stitchboard");
        // The slot list is cut off after the section has loaded. When Send is pressed in the
        // dialog, no slot can have been chosen yet.
        cutOff("getAvailableAppointments", true);
        rowWithText(main, "Stitchboard").findViewById(R.id.iv_start_up_booking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).performClick();
        assertEquals("Please Choose One", ShadowToast.getTextOfLatestToast());
        // Tests that cut off with true end by dropping the held calls and settling. Tests that cut
        // off with false do not.
        dropHeldCalls();
        settle();
    }

    @Test
    public void failedStartupScreensShowTheError() throws Exception {
        // All three startup calls are cut off with false before MainActivity opens. Each screen
        // must then show R.string.unexpected_error in place of its content.
        cutOff("getAllStartUp", false);
        cutOff("getAllStartUpDetails", false);
        cutOff("getAllAppointments", false);
        MainActivity main = openMainAs("sara@example.com", "password1");
        String error = main.getString(R.string.unexpected_error);
        openSection(main, R.id.nav_start_up, error);
        openSection(main, R.id.nav_appointment, error);
        // The list failed, so there is no row to tap. The details Intent is built by hand with id
        // "101".
        Intent intent = new Intent(main, StartUpDetailsActivity.class).putExtra(Helper.START_UP_ID, "101");
        waitForText(Robolectric.buildActivity(StartUpDetailsActivity.class, intent).setup().get(), error);
    }

    @Test
    public void lateFailuresAfterLeavingAreHarmless() throws Exception {
        MainActivity main = openMainAs("sara@example.com", "password1");
        openSection(main, R.id.nav_appointment, "Greenleaf Ledger");
        // The cancel request is cut off, and the user then leaves for other sections. Each of
        // those sections also has its call cut off, so any late answers arrive after their screen
        // is gone.
        cutOff("postSendRequest", true);
        rowWithText(main, "Greenleaf Ledger").findViewById(R.id.button_cancel).performClick();
        cutOff("getAllStartUp", true);
        openSection(main, R.id.nav_start_up, main.getString(R.string.nav_start_up));
        cutOff("getAllAppointments", true);
        openSection(main, R.id.nav_appointment, main.getString(R.string.nav_appointment));
        openSection(main, R.id.nav_about, main.getString(R.string.about_text));
        // the tab pages left with their section
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        dropHeldCalls();
        settle();
    }
}
