/*
 * Shows a sponsor's picture, name, contact email, phone, LinkedIn and HTML "about" text, taken
 * from a SponsorModel passed as JSON in the Helper.SPONSOR_JSON extra. The activity is its own
 * Html.ImageGetter and returns null, so no image is supplied for tags in that text.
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
import com.mivirel.events.models.SponsorModel;
import com.squareup.picasso.Picasso;

public class SponsorDetailsActivity extends AppCompatActivity implements Html.ImageGetter {
    private String sponsorID;
    private String sponsorJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);

        // To change language
        new App().setLanguage(getString(R.string.language_en), this);

        // The two extras are checked independently, but both checks require the intent to carry
        // extras at all.
        if (getIntent().getExtras().containsKey(Helper.SPONSORS_ID)) {
            sponsorID = getIntent().getExtras().getString(Helper.SPONSORS_ID);
        }
        
        if (getIntent().getExtras().containsKey(Helper.SPONSOR_JSON)) {
            sponsorJson = getIntent().getExtras().getString(Helper.SPONSOR_JSON);
            // The views are only filled when the sponsor JSON is present; otherwise they keep
            // their layout defaults.
            populateUI(sponsorJson);
        }

    }

    private void populateUI(String sponsorJson) {
        Gson gson = new Gson();
        SponsorModel sponsorModel = gson.fromJson(sponsorJson, SponsorModel.class);

        ImageView sponsorImageView =  findViewById(R.id.iv_sponsor_pic);
        TextView sponsorNameTextView = findViewById(R.id.tv_sponsor_name);
        TextView emailTextView = findViewById(R.id.tv_email);
        TextView phoneTextView = findViewById(R.id.tv_phone);
        TextView linkedInTextView = findViewById(R.id.tv_linked_in);
        TextView aboutTextView = findViewById(R.id.tv_about);


        // If the sponsor image fails to load, Picasso shows the launcher icon instead.
        Picasso.with(this).load(sponsorModel.getImageUrl()).fit().error(R.mipmap.ic_launcher_round).into(sponsorImageView);
        sponsorNameTextView.setText(sponsorModel.getName());
        // Email, phone and LinkedIn all come from the nested contact object returned by
        // getContectInforamtion, so that object must be present in the JSON.
        emailTextView.setText(sponsorModel.getContectInforamtion().getEmail());
        phoneTextView.setText(sponsorModel.getContectInforamtion().getPhone());
        linkedInTextView.setText(sponsorModel.getContectInforamtion().getLinkedin());

        // Parsed as HTML with this activity as the image getter, as on the speaker screen.
        Spanned result  = Html.fromHtml(sponsorModel.getAbout(), this, null);
        aboutTextView.setText(result);
    }

    /**
     * Public with a View parameter so the layout can bind it as an onClick handler.
     */
    public void onBackClick(View view) {
        finish();
    }


    @Override
    public Drawable getDrawable(String s) {
        return null;
    }
}
