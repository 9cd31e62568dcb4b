/*
 * Shows one speaker's picture, name and HTML "about" text, taken from a SpeakerModel passed as
 * JSON in the launching intent's Helper.SPEAKER_JSON extra. The activity is its own
 * Html.ImageGetter and returns null, so no image is supplied for any img tag in that text.
 */
package com.mivirel.events.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.models.SpeakerModel;
import com.squareup.picasso.Picasso;

public class SpeakerDetailsActivity extends AppCompatActivity implements Html.ImageGetter {
    private String speakerJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);

        // To change language
        new App().setLanguage(getString(R.string.language_en), this);

        // The intent must carry extras; if the speaker extra is missing, the views keep their
        // layout defaults.
        if (getIntent().getExtras().containsKey(Helper.SPEAKER_JSON)) {
            speakerJson = getIntent().getExtras().getString(Helper.SPEAKER_JSON);
            populateUI(speakerJson);
        }
    }

    private void populateUI(String speakerJson) {
        Gson gson = new Gson();
        SpeakerModel speakerModel = gson.fromJson(speakerJson, SpeakerModel.class);

        ImageView speakerImageView =  findViewById(R.id.iv_speaker_pic);
        TextView speakerNameTextView = findViewById(R.id.tv_speaker_name);
        TextView aboutTextView = findViewById(R.id.tv_about);

        // If the image fails to load, Picasso shows the launcher icon in its place.
        Picasso.with(this).load(speakerModel.getImageUrl()).fit().error(R.mipmap.ic_launcher_round).into(speakerImageView);
        speakerNameTextView.setText(speakerModel.getName());
        // The "about" text is parsed as HTML with this activity as the image getter and no tag
        // handler.
        Spanned result  = Html.fromHtml(speakerModel.getAbout(), this, null);
        aboutTextView.setText(result);
    }

    /**
     * Public with a single View parameter, as an XML onClick handler must be.
     */
    public void onBackClick(View view) {
        finish();
    }


    @Override
    public Drawable getDrawable(String s) {
        return null;
    }
}
