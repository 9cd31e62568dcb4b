/*
 * Shows one event session fetched from the server by its id, and lets a logged-in user mark it as
 * a favourite or ask one of its speakers a question. onCreate reads the id from the launching
 * intent, looks up the views and, when a connection is reported, calls getSessionService. Its
 * OkHttp callback moves to the UI thread and hands the JSON to populateUI, which parses it with
 * Gson into sessionObject. Later click handlers read that object, and the favourite callbacks
 * update it. A speaker tap opens askQuestionDialog, which posts through
 * postAskSessionQuestionService, while progressFrameLayout switches between loading, content,
 * empty and error states.
 */
package com.mivirel.events.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.adapter.QuestionsViewPagerAdapter;
import com.mivirel.events.adapter.SpeakerAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.QuestionModel;
import com.mivirel.events.models.SessionModel;
import com.mivirel.events.models.SessionQuestionModel;
import com.mivirel.events.models.SpeakerModel;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionDetailsActivity extends AppCompatActivity implements SpeakerAdapter.ListItemClickListener,Html.ImageGetter {

    /**
     * Filled from the intent extras in onCreate, then appended to the details URL, sent with each
     * question and handed to the questions pager adapter.
     */
    private String sessionID= "";
    /**
     * Null until populateUI parses a response. The favourite handler reads its id and favourite
     * flag and flips the flag after an accepted request, so the next click sends the opposite
     * action.
     */
    SessionModel sessionObject;
    private TextView sessionTitleTextView, sessionDateTextView, sessionLocationTextView,
            sessionTimeTextView, sessionDescriptionTextView, speakerTitleTextView,twitterTitleTextView,questionTitleTextView ;
    private RecyclerView mSpeakerRecyclerView ;
    /**
     * The same list instance is given to SpeakerAdapter, so the row index passed to
     * onListItemClick maps straight into it.
     */
    private ArrayList<SpeakerModel> mListOfSpeakers ;
    private ViewPager mQuestionsViewPager ;
    private ProgressFrameLayout progressFrameLayout ;
    /**
     * Holds the question dialog last shown, so the send button's listener, which is created before
     * the dialog exists, can cancel it.
     */
    private AlertDialog dialog ;
    private FloatingActionButton fabFavourite ;
    /**
     * Kept as a field so the retry listener can check connectivity again after the initial check
     * in onCreate.
     */
    private ConnectionDetector connectionDetector ;

    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_details);
        new App().setLanguage(getString(R.string.language_en),
                SessionDetailsActivity.this);

        // get the Notification extras
        if (getIntent().hasExtra(Helper.ID_NOTIFICATION))
        {
            sessionID = getIntent().getExtras().getString(Helper.ID_NOTIFICATION);
        }
        // Checked after the notification extra, so when an intent carries both keys the SESSION_ID
        // value is the one used.
        if (getIntent().hasExtra(Helper.SESSION_ID))
        {
            sessionID = getIntent().getExtras().getString(Helper.SESSION_ID);
        }

        Log.d("sss", "onCreate: "+sessionID);

        sessionTitleTextView =  (TextView)findViewById(R.id.tv_session_title);
        sessionDateTextView =  (TextView)findViewById(R.id.tv_session_date);
        sessionLocationTextView =  (TextView)findViewById(R.id.tv_session_location);
        sessionTimeTextView =  (TextView)findViewById(R.id.tv_session_time);
        mQuestionsViewPager = (ViewPager) findViewById(R.id.view_pager_questions) ;
        speakerTitleTextView =  (TextView)findViewById(R.id.tv_title_speakers);
        questionTitleTextView =  (TextView)findViewById(R.id.tv_title_question);
        twitterTitleTextView =  (TextView)findViewById(R.id.tv_title_twitter);

        // speaker recycler view section
        mSpeakerRecyclerView = (RecyclerView) findViewById(R.id.speaker_recycler_view);
        // A vertical list whose own size does not depend on its items, so RecyclerView can skip
        // re-measuring itself when the adapter content changes.
        mSpeakerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mSpeakerRecyclerView.setLayoutManager(mLayoutManager);

        sessionDescriptionTextView =  (TextView)findViewById(R.id.tv_description);
        fabFavourite = (FloatingActionButton)findViewById(R.id.fab_favourite);

        progressFrameLayout = (ProgressFrameLayout) findViewById(R.id.progressActivity);
        // check connection
        connectionDetector = new ConnectionDetector(SessionDetailsActivity.this) ;
        // The details request starts here only when a connection is reported. Otherwise the retry
        // button of the error state, getSessionErrorClickListener, is the only way to start it.
        if (connectionDetector.isConnectingToInternet())
        {
            // get session details
            getSessionService();
        }
        else {
            progressFrameLayout.showError(ContextCompat.getDrawable(SessionDetailsActivity.this, R.drawable.ic_signal_wifi_off),
                    getString(R.string.no_internet), "",getString(R.string.try_again), getSessionErrorClickListener);
        }

    }
    /**
     * Runs on the UI thread from getSessionService's response callback, right after showContent.
     * When Gson yields null, the layout switches to the empty state and none of the fields,
     * speakers, questions or favourite listener are set up.
     */
    private void populateUI(String sessionDetailsJson) {

        gson = new Gson();
        sessionObject = gson.fromJson(sessionDetailsJson, SessionModel.class);

        if (sessionObject == null) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable
                            (SessionDetailsActivity.this, R.drawable.ic_empty),
                    getString(R.string.empty_data), "");
        } else {

            sessionTitleTextView.setText(sessionObject.getSessionTitle());
            sessionDateTextView.setText(sessionObject.getDate());
            sessionLocationTextView.setText(sessionObject.getLocation());
            sessionTimeTextView.setText(sessionObject.getTime());

            // The tweet list is set up only for a non-null, non-empty hashtag. Otherwise its
            // RecyclerView never gets an adapter.
            if (sessionObject.getTwitterHash()!=null && !sessionObject.getTwitterHash().isEmpty())
            {
                showTwitter();
            }
            // set favourite image
            if (sessionObject.getIsFavourate().equals("true")) {
                // The favourite flag is a string, and only the exact text "true" counts as
                // favourite. Any other value shows the border icon and makes the next click send
                // the favourite action.
                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
            } else {
                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white));
            }

            // populate speakers recycler view
            mListOfSpeakers = sessionObject.getSpeaker().getAllSpeaker() ;
            // With no speakers, both the heading and the list are hidden rather than left as an
            // empty section.
            if (mListOfSpeakers.size()>0)
            {
                SpeakerAdapter speakerAdapter = new SpeakerAdapter(
                        SessionDetailsActivity.this, mListOfSpeakers,SpeakerAdapter.SESSION_SPEAKERS,SessionDetailsActivity.this);
                mSpeakerRecyclerView.setAdapter(speakerAdapter);
            }
            else {
                speakerTitleTextView.setVisibility(View.GONE);
                mSpeakerRecyclerView.setVisibility(View.GONE);
            }

            // set description
            if (sessionObject.getDescription() != null) {
                // The description is HTML. This activity is passed as the image getter, so each
                // img tag in it is resolved through getDrawable below.
                Spanned description = Html.fromHtml(sessionObject.getDescription(), SessionDetailsActivity.this, null);
                sessionDescriptionTextView.setText(description);
            }
            // prepare questions view page
            prepareQuestionsViewPager(sessionObject.getQuestions());

            // Attached only after a successful parse, so every click has a sessionObject to read.
            // Without a token it shows the login prompt. With one it posts the session id to the
            // unfavourite or favourite endpoint, chosen by the current flag. Only a response that
            // HelperAPI.checkResponse accepts changes the icon and the flag.
            fabFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // check if user logged in
                    if (Helper.ACCESS_TOKEN_VALUE == null) {
                        // Reuses the progress layout's error state to show a login message, whose
                        // button opens the login screen.
                        progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg),
                                getString(R.string.login), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // got to login screen
                                        IntentTools.goToLogin(SessionDetailsActivity.this);
                                    }
                                });
                    } else {

                        // send request to add or remove favourite
                        String postObject = "";
                        try {
                            // The body is a single key, sessionID, holding the session's id. If
                            // building it throws, the request still goes out with the initial
                            // postObject.
                            JSONObject favouriteJSONObject = new JSONObject().accumulate("sessionID", sessionObject.getId());
                            postObject = favouriteJSONObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (sessionObject.getIsFavourate().equals("true")) {

                            ServiceHandler.postApiResponse(APIsUrls.UN_FAVOURITE_ACTION,postObject,Helper.ACCESS_TOKEN_VALUE, new Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Runs on OkHttp's background thread. A null result means
                                    // checkResponse did not accept the response, and then the icon
                                    // and flag keep their current state.
                                    final String jsonResponse = HelperAPI.checkResponse(SessionDetailsActivity.this, response);
                                    if (jsonResponse != null) {
                                        // Views and the model are changed on the UI thread because
                                        // this callback runs on a background thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // change view to unfavourite
                                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white));
                                                // change session model to unFavourite
                                                sessionObject.setIsFavourate("false");

                                                Toast.makeText(SessionDetailsActivity.this,
                                                        getString(R.string.updated_successfully), Toast.LENGTH_LONG).show();

                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            ServiceHandler.postApiResponse(APIsUrls.FAVOURITE_ACTION,postObject,Helper.ACCESS_TOKEN_VALUE, new Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The mirror of the unfavourite branch: an accepted response
                                    // sets the filled icon and the "true" flag, so a second click
                                    // would unfavourite.
                                    final String jsonResponse = HelperAPI.checkResponse(SessionDetailsActivity.this, response);
                                    if (jsonResponse != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white));
                                                sessionObject.setIsFavourate("true");

                                                Toast.makeText(SessionDetailsActivity.this,
                                                        getString(R.string.updated_successfully), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Public and taking one View, the form a layout onClick attribute calls. It only finishes the
     * activity.
     */
    public void onBackClick(View view){
        finish();
    }

    /**
     * Shows the questions heading and pager only when the session has at least one question. The
     * adapter receives the session id and the progress layout along with the list.
     */
    private void prepareQuestionsViewPager(SessionQuestionModel questionsModel) {
        // Questions session section
        ArrayList<QuestionModel> mListOfQuestions = questionsModel.getAllQuestion() ;

        if (mListOfQuestions.size()>0) {
            questionTitleTextView.setVisibility(View.VISIBLE);
            mQuestionsViewPager.setVisibility(View.VISIBLE);
            QuestionsViewPagerAdapter questionsViewPagerAdapter =
                    new QuestionsViewPagerAdapter(SessionDetailsActivity.this,sessionID, mListOfQuestions,progressFrameLayout);
            mQuestionsViewPager.setAdapter(questionsViewPagerAdapter);
        }
        else {
            questionTitleTextView.setVisibility(View.GONE);
            mQuestionsViewPager.setVisibility(View.GONE);
        }

        // The listener is added in both branches, and each of its callbacks has an empty body.
        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        };
        //Set event listener for the view pager
        mQuestionsViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }


    // for speakers item click listener
    @Override
    public void onListItemClick(int clickedItemIndex) {

        // Questions are posted with the access token, so a tap without one shows the login prompt
        // instead of opening the dialog.
        if (Helper.ACCESS_TOKEN_VALUE == null) {
            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg),
                    getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // got to login screen
                            IntentTools.goToLogin(SessionDetailsActivity.this);
                        }
                    });
        } else {

            // The adapter's row index is used directly on mListOfSpeakers. For example, tapping
            // the third row asks the speaker at index 2.
            askQuestionDialog(mListOfSpeakers.get(clickedItemIndex).getID());
        }
    }

    /**
     * Inflates the dialog layout with no parent and sets the send handler. It then builds and
     * shows the dialog and keeps it in the dialog field.
     */
    private void askQuestionDialog(final String speakerId){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View formElementsView = inflater.inflate(R.layout.ask_question_dialog,null, false);

        // The listener is set before the dialog is built. By the time a click arrives, the dialog
        // field already refers to this dialog, which is why a field is used rather than a local.
        formElementsView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText mQuestionEditText = (EditText)formElementsView.findViewById(R.id.et_question) ;
                String question = mQuestionEditText.getText().toString() ;
                // do send question
                if (!(question.isEmpty()) && question!= null && question.length()>0){
                    // Any text with at least one character is posted, so a lone space is sent too.
                    // An empty field just closes the dialog, because the cancel below runs in both
                    // cases.
                    postAskSessionQuestionService(sessionID,speakerId,question);
                }
                // cancel dialog
                dialog.cancel();
            }
        });

        dialog = new AlertDialog.Builder(SessionDetailsActivity.this)
                .setView(formElementsView)
                .show();
    }

    /**
     * Posts the session id, speaker id and question text with the stored token. An accepted
     * response shows a short success toast, and a transport failure shows a long toast chosen by
     * the exception message.
     */
    private void postAskSessionQuestionService(String sessionID, String speakerID, String question) {

        // URL
        String url = APIsUrls.postAskQuestion;

        JSONObject questionJSONObject = new JSONObject();
        try {

            // If one accumulate call throws, the keys added before it are still sent in the body.
            questionJSONObject.accumulate("SessionID", sessionID);
            questionJSONObject.accumulate("SpeakerID", speakerID);
            questionJSONObject.accumulate("question", question);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonRequest = questionJSONObject.toString();
        Log.d("jsonRequest",jsonRequest);

        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout and unreachable-network messages ask for a connection check;
                        // any other failure shows a general error, so the question is not taken as sent.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(SessionDetailsActivity.this, getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SessionDetailsActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that checkResponse does not accept shows no toast here.
                final String jsonResponse = HelperAPI.checkResponse(SessionDetailsActivity.this, response);
                if (jsonResponse != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SessionDetailsActivity.this, getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Retry button of the no-internet and unexpected-error states. If the device is still offline,
     * the click does nothing and the error stays.
     */
    private final View.OnClickListener getSessionErrorClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet())
            {
                // get session details
                getSessionService();
            }
        }
    };

    private void getSessionService(){
        // Loading is shown first. The callbacks replace it with content, with the no-internet
        // error for the two matched failure messages, or with the unexpected error for any other
        // failure. Rejected responses leave it loading.
        progressFrameLayout.showLoading();
        // The session id is appended directly to the details URL with no separator added here.
        String url = APIsUrls.getSessionDetails+sessionID ;

        // Helper.ACCESS_TOKEN_VALUE is passed as it stands, so it is null for a user who has not
        // logged in.
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception message is compared with two string resources, and only an
                        // exact match counts as a lost connection. Both error states keep the same
                        // retry listener.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            // means no internet connection
                            progressFrameLayout.showError(ContextCompat.getDrawable(SessionDetailsActivity.this, R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "",getString(R.string.try_again), getSessionErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(SessionDetailsActivity.this, R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getSessionErrorClickListener);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // check response of request
                final String jsonResponse = HelperAPI.checkResponse(SessionDetailsActivity.this, response);
                // showContent runs before populateUI, so a null parse then switches straight to
                // the empty state.
                if (jsonResponse != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show main content
                            progressFrameLayout.showContent();
                            // populate UI
                            populateUI(jsonResponse);
                        }
                    });
                }
            }
        });
    }
    /**
     * The image getter used by Html.fromHtml in populateUI. It returns null for every source, so
     * this activity supplies no drawable for any image in the description.
     */
    @Override
    public Drawable getDrawable(String source) {

        return null;
    }

    /**
     * Binds a search timeline for the session's hashtag to the Twitter RecyclerView, asking for at
     * most five tweets per request and using the light tweet style with actions.
     */
    private void showTwitter(){

        // Twitter Timeline
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_twitter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Search Timeline
        final SearchTimeline searchTimeline = new SearchTimeline.Builder()
                .query(sessionObject.getTwitterHash())
                .maxItemsPerRequest(5)
                .build();
        final TweetTimelineRecyclerViewAdapter adapter = new TweetTimelineRecyclerViewAdapter.Builder(this)
                .setTimeline(searchTimeline)
                .setViewStyle(R.style.tw__TweetLightWithActionsStyle)
                .build();

        recyclerView.setAdapter(adapter);

    }
}
