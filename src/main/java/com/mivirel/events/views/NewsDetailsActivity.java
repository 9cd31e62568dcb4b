/*
 * Shows one news item: its title, date, HTML body and image. The news ID comes from the launching
 * intent. When the device is online, a GET for that ID runs on create, and the answer is parsed
 * into a NewsModel on the UI thread. Failures, and starting offline, show an error screen whose
 * retry repeats the GET only if a connection is found. The activity is its own Html.ImageGetter
 * and returns null for every image.
 */
package com.mivirel.events.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.NewsModel;
import com.squareup.picasso.Picasso;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class NewsDetailsActivity extends AppCompatActivity implements Html.ImageGetter {

    private TextView newsTitleTextView, newsDateTextView, newsDetailsTextView;
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;
    private ImageView newsImageView;
    private String newsID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        new App().setLanguage(getString(R.string.language_en), NewsDetailsActivity.this);

        // newsID is read once here. Both the first request and every retry build their URL from
        // it.
        if (getIntent().getExtras().containsKey(Helper.NEWS_ID)) {
            newsID = getIntent().getExtras().getString(Helper.NEWS_ID);
        }
        newsTitleTextView = (TextView) findViewById(R.id.tv_news_title);
        newsDateTextView = (TextView) findViewById(R.id.tv_news_date);
        newsDetailsTextView = (TextView) findViewById(R.id.tv_news_details);
        newsImageView = (ImageView) findViewById(R.id.iv_news);
        progressFrameLayout = (ProgressFrameLayout) findViewById(R.id.progressActivity);

        connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            getNewsDetailsService();
        } else {
            progressFrameLayout.showError(ContextCompat.getDrawable(this,
                    R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "",
                    getString(R.string.try_again), getNewsErrorClickListener);
        }
    }

    /**
     * Image getter passed to Html.fromHtml. It returns null for every source, so no img tag in the
     * body gets a loaded picture.
     */
    @Override
    public Drawable getDrawable(String s) {
        return null;
    }

    /**
     * Takes a View so it can serve as a click handler, and simply finishes the activity.
     */
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Parses a single NewsModel object. Gson returns null for an empty body, and that case shows
     * the empty screen. Otherwise the text fields fill the views, the content is rendered as HTML,
     * and Picasso loads the image scaled to fit the ImageView.
     */
    private void populateNewsDetails(String newsJSON) {

        Gson gson = new Gson();
        NewsModel newsObject = gson.fromJson(newsJSON, NewsModel.class);
        if (newsObject == null) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(this,
                    R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            newsTitleTextView.setText(newsObject.getTitle());
            newsDateTextView.setText(newsObject.getDate());

            Spanned details = Html.fromHtml(newsObject.getContent(), this, null);
            newsDetailsTextView.setText(details);
            Picasso.with(this).load(newsObject.getImageUrl()).fit().into(newsImageView);
        }
    }

    /**
     * Shows the loading screen, then GETs the details at the base URL with newsID appended,
     * sending the current access token.
     */
    private void getNewsDetailsService() {
        progressFrameLayout.showLoading();
        String url = APIsUrls.getNewsDetails + newsID;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                NewsDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two messages, compared against localized strings, show the
                        // no-internet screen; any other failure shows the error screen, both with
                        // a retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(NewsDetailsActivity.this,
                                    R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "",
                                    getString(R.string.try_again), getNewsErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(NewsDetailsActivity.this, R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getNewsErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp thread. A null result posts nothing to the UI thread here.
                final String jsonResponse = HelperAPI.checkResponse(NewsDetailsActivity.this, response);
                if (jsonResponse != null) {
                    NewsDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrameLayout.showContent();
                            populateNewsDetails(jsonResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Retry handler for both error screens. It repeats the request only when a connection is
     * detected; otherwise the error screen stays.
     */
    private final View.OnClickListener getNewsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getNewsDetailsService();
            }
        }
    };
}
