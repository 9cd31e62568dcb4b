/*
 * Loads and shows the details of one start-up, whose id comes from the launch intent. onCreate
 * picks the id, then either calls getStartUpDetailsService or shows a no-internet layout whose
 * retry button calls it again. The service appends the id to the base URL and, on success,
 * switches to the UI thread, shows content and passes the body to populateUI. populateUI binds the
 * image, name, contact fields and HTML about text. The id is kept in startUpID, so the booking
 * dialog opened from this screen uses the same start-up.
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
import com.mivirel.events.helpers.HandelBookingAppointmentDialog;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.StartUpModel;
import com.squareup.picasso.Picasso;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class StartUpDetailsActivity extends AppCompatActivity implements Html.ImageGetter{
    private String startUpID;
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;

    //Define the listener of get startUp Details error layout
    private final View.OnClickListener getStartUpDetailsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (connectionDetector.isConnectingToInternet()) {
                getStartUpDetailsService();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_details);
        new App().setLanguage(getString(R.string.language_en),this);

        //Work with layout of show error
        progressFrameLayout = findViewById(R.id.progressActivity);

        //get ID Of startUp
        if (getIntent().hasExtra(Helper.ID_NOTIFICATION)){
            // When both extras are present, the START_UP_ID check below runs second and its value
            // wins. With neither extra, startUpID stays null.
            startUpID = getIntent().getExtras().getString(Helper.ID_NOTIFICATION);
        }
        if (getIntent().getExtras().containsKey(Helper.START_UP_ID)) {
            startUpID = getIntent().getExtras().getString(Helper.START_UP_ID);
        }

        connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingToInternet()) {
            getStartUpDetailsService();

        } else {
            //Show no Internet Connection layout
            progressFrameLayout.showError(ContextCompat.getDrawable(this, R.drawable.ic_signal_wifi_off),
                    getString(R.string.no_internet), "", getString(R.string.try_again),
                    getStartUpDetailsErrorClickListener);
        }
    }


    private void populateUI(String jsonResponse) {
        Gson gson = new Gson();
        StartUpModel startUpModel = gson.fromJson(jsonResponse, StartUpModel.class);



        // Gson returns null when the body is the JSON literal null, and that case shows the empty
        // layout in place of the details.
        if (startUpModel == null){
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(this, R.drawable.ic_empty),
                    getString(R.string.empty_data), "");
        }else {
            ImageView startUpImageView = (ImageView) findViewById(R.id.iv_start_up_pic);
            TextView startUpNameTextView = (TextView) findViewById(R.id.tv_start_up_name);
            TextView emailTextView = (TextView) findViewById(R.id.tv_email);
            TextView phoneTextView = (TextView) findViewById(R.id.tv_phone);
            TextView linkedInTextView = (TextView) findViewById(R.id.tv_linked_in);
            TextView aboutTextView = (TextView) findViewById(R.id.tv_about);

            // Picasso loads the image asynchronously, fits it to the view's size and falls back to
            // the launcher icon if loading fails.
            Picasso.with(this).load(startUpModel.getImageURl()).fit().error(R.mipmap.ic_launcher_round).into(startUpImageView);
            startUpNameTextView.setText(startUpModel.getStartupName());
            // All three contact fields come from the same nested object returned by
            // getContectInforamtion.
            emailTextView.setText(startUpModel.getContectInforamtion().getEmail());
            phoneTextView.setText(startUpModel.getContectInforamtion().getPhone());
            linkedInTextView.setText(startUpModel.getContectInforamtion().getLinkedin());

            // Passing this activity as the ImageGetter routes any img tags in the about HTML to
            // getDrawable below. The null tag handler leaves unknown tags to the default handling.
            Spanned details = Html.fromHtml(startUpModel.getAbout(),this,null);
            aboutTextView.setText(details);

        }

    }


    public void onBackClick(View view) {
        // Closes the screen; the View parameter lets this method serve as a click handler.
        finish();
    }

    public void openDialog(View view) {
        HandelBookingAppointmentDialog appointmentDialog = new HandelBookingAppointmentDialog();
        // Opens the booking dialog for startUpID, the same id used to load this page.
        appointmentDialog.openBookingAppointmentDialog(this, startUpID);
    }

    @Override
    public Drawable getDrawable(String s) {
        // Returns null for every source, so this activity supplies no drawable for images in the
        // about HTML.
        return null;
    }

    /**
     * Service To Get StartUp Details.
     */
    private void getStartUpDetailsService() {

        // Loading is shown first, so a retry replaces the error layout with the spinner
        // immediately.
        progressFrameLayout.showLoading();
        // startUpID is concatenated onto the base path as is, with no separator or encoding added
        // here.
        String url = APIsUrls.getAllStartUpDetails + startUpID;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // OkHttp calls back on a worker thread, and views may only be changed on the main
                // thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two messages show the no-internet layout; other failures show
                        // the error layout, both with a retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            //Show no Internet Connection layout
                            progressFrameLayout.showError(ContextCompat.getDrawable(StartUpDetailsActivity.this, R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again),
                                    getStartUpDetailsErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(StartUpDetailsActivity.this, R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getStartUpDetailsErrorClickListener);
                        }
                    }
                });



            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // checkResponse reads the body on the worker thread; a null result leaves the
                // layout untouched by this method.
                final String jsonResponse = HelperAPI.checkResponse(StartUpDetailsActivity.this, response);
                if (jsonResponse != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Hide the progress bar and show the content
                            progressFrameLayout.showContent();
                            // Content is shown first so the bound views are visible; populateUI
                            // may then swap to the empty layout when the model is null.
                            populateUI(jsonResponse);

                        }
                    });
                }
            }
        });
    }
}
