/*
 * Checks the speaker and sponsor lists in MainActivity and the detail screens they open, including
 * how rows bind when reused and how failures and late answers behave. Each row click is followed
 * by reading the started intent and building the detail activity from that same intent, so the
 * data passed between screens is checked end to end. One test binds adapters by hand to check that
 * a reused row shows its own values instead of keeping the previous row's.
 */
package com.mivirel.events;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivirel.events.adapter.SponsorAdapter;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.models.SponsorModel;
import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.SpeakerDetailsActivity;
import com.mivirel.events.views.SponsorDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpeakerSponsorTest extends AppTestBase {

    @Test
    public void speakerRowOpensTheSpeakersDetails() {
        MainActivity main = openMainAnonymously();
        // Speakers are opened from the home button here rather than from the drawer.
        main.findViewById(R.id.button_speakers).performClick();
        waitForText(main, "Youssef Amin");
        assertTrue(texts(main).contains("Chief Architect"));

        ((RecyclerView) main.findViewById(R.id.speaker_recycler_view)).getChildAt(1).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(SpeakerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(Helper.SPEAKER_JSON).contains("Youssef Amin"));
        SpeakerDetailsActivity details = Robolectric.buildActivity(SpeakerDetailsActivity.class, intent).setup().get();
        assertEquals("Youssef Amin", ((TextView) details.findViewById(R.id.tv_speaker_name)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tv_about)).getText().length() > 0);
    }

    @Test
    public void sponsorRowShowsItsTypeInColourAndOpensTheDetails() {
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_sponsors, "Pinecrest Apps");
        RecyclerView sponsors = (RecyclerView) main.findViewById(R.id.sponsor_recycler_view);
        // The third row is a Silver sponsor, whose type is shown in parentheses and in the type's
        // colour.
        TextView type = (TextView) sponsors.getChildAt(2).findViewById(R.id.tv_sponsor_type);
        assertEquals("(Silver)", type.getText().toString());
        assertEquals(Color.parseColor("#78909C"), type.getCurrentTextColor());

        // The first row is Skyward Foundry, and the details screen reads that sponsor from the
        // intent.
        sponsors.getChildAt(0).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(SponsorDetailsActivity.class.getName(), intent.getComponent().getClassName());
        SponsorDetailsActivity details = Robolectric.buildActivity(SponsorDetailsActivity.class, intent).setup().get();
        assertEquals("Skyward Foundry", ((TextView) details.findViewById(R.id.tv_sponsor_name)).getText().toString());
        assertEquals("hello@skyward.example.com", ((TextView) details.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void recycledRowsShowTheirOwnCompanyAndSponsorType() {
        MainActivity main = openMainAnonymously();
        main.findViewById(R.id.button_speakers).performClick();
        waitForText(main, "Nadia Rahman");
        RecyclerView speakers = (RecyclerView) main.findViewById(R.id.speaker_recycler_view);
        // Scrolling to position 3 brings Tarek Zaki into view, possibly in a reused row.
        speakers.scrollToPosition(3);
        waitForText(main, "Tarek Zaki");
        RecyclerView.ViewHolder row = speakers.getChildViewHolder(rowWithText(main, "Tarek Zaki"));
        // Rebinding Tarek's row to the first speaker must leave the company view visible, so
        // binding sets it afresh rather than keeping the earlier state.
        speakers.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_speaker_company_name).getVisibility());

        // Gson reads the unquoted names and single quotes; the second sponsor has no type at all.
        SponsorModel[] sponsors = new Gson().fromJson("[{name:'Gold Co',type:{name:'Gold',color:'#F9A825'}},{name:'Plain Co'}]", SponsorModel[].class);
        SponsorAdapter adapter = new SponsorAdapter(main, Arrays.asList(sponsors), null);
        SponsorAdapter.ViewHolder sponsorRow = adapter.createViewHolder(speakers, 0);
        // Binding the typed sponsor and then the plain one to the same holder checks that the type
        // text is cleared, not left as "(Gold)".
        adapter.bindViewHolder(sponsorRow, 0);
        adapter.bindViewHolder(sponsorRow, 1);
        assertEquals("", ((TextView) sponsorRow.itemView.findViewById(R.id.tv_sponsor_type)).getText().toString());
    }

    @Test
    public void failedListsShowTheErrorAndLateFailuresAfterLeavingAreHarmless() throws Exception {
        // Both lists fail, so each section shows the unexpected_error text.
        cutOff("getAllSpeakers", false);
        cutOff("getAllSponsors", false);
        MainActivity main = openMainAnonymously();
        openSection(main, R.id.nav_speakers, main.getString(R.string.unexpected_error));
        openSection(main, R.id.nav_sponsors, main.getString(R.string.unexpected_error));

        // Sponsors are then held while speakers still fail; the titles are awaited instead of
        // rows, and About opens before dropHeldCalls lets the sponsor answer arrive late.
        cutOff("getAllSponsors", true);
        openSection(main, R.id.nav_speakers, main.getString(R.string.nav_speakers));
        openSection(main, R.id.nav_sponsors, main.getString(R.string.nav_sponsors));
        openSection(main, R.id.nav_about, main.getString(R.string.nav_about));
        dropHeldCalls();
        settle();
    }
}
