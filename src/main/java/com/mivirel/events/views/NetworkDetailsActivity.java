/*
 * Shows one person's profile and lets the signed-in user send, accept, reject or cancel a
 * connection request with them. onCreate takes the person's ID from the launching intent and
 * checks login, privacy and connectivity before it fetches the profile. populateUI parses the
 * profile and picks one of three panels from the request status: contact details, a
 * pending-request panel, or the request prompt. Each request control goes through
 * postSendRequestService, which hides the tapped control and posts the request. On the main
 * thread, handleUI then moves the UI on, or restoreUI brings the control back. networkId and
 * networkModel carry the person and the loaded profile between these steps.
 */
package com.mivirel.events.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.NetworkModel;
import com.squareup.picasso.Picasso;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDetailsActivity extends AppCompatActivity implements Html.ImageGetter {
    /**
     * ID of the person shown, used both in the profile URL and as personID in every request posted
     * from this screen.
     */
    private String networkId;
    /**
     * Stays null until populateUI parses a profile. handleUI reads the name from it for the
     * pending-request text.
     */
    private NetworkModel networkModel;
    private CoordinatorLayout coordinatorLayout;
    private ConnectionDetector connectionDetector;
    private ProgressFrameLayout progressFrameLayout;
    private ConstraintLayout responseConstraintLayout, showInfoConstraintLayout;
    private LinearLayout requestInfoLayout;
    private ImageView requestInfoImageView, networkImageView;
    private TextView requestStatusTextView, networkNameTextView, networkTitleTextView, aboutTextView;
    /**
     * These buttons, and the text views beside them, are assigned only in populateUI, so they are
     * null until a profile response has been handled.
     */
    private Button acceptButton, rejectButton, cancelButton;
    private ProgressBar addProgressBar, requestProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_details);
        (new App()).setLanguage(getString(R.string.language_en), this);

        if (getIntent().hasExtra(Helper.ID_NOTIFICATION)) {
            networkId = getIntent().getExtras().getString(Helper.ID_NOTIFICATION);
        }
        // This extra is read second, so when both extras are present, NETWORK_ID overrides
        // ID_NOTIFICATION.
        if (getIntent().getExtras().containsKey(Helper.NETWORK_ID)) {
            networkId = getIntent().getExtras().getString(Helper.NETWORK_ID);
        }

        coordinatorLayout = findViewById(R.id.coordinator);
        addProgressBar = findViewById(R.id.progress_bar_add_loading);
        requestProgressBar =  findViewById(R.id.progress_bar_request_loading);
        requestInfoImageView = findViewById(R.id.iv_request_info);
        requestInfoLayout = findViewById(R.id.request_info_layout);
        showInfoConstraintLayout = findViewById(R.id.show_info_layout);
        responseConstraintLayout = findViewById(R.id.show_response_layout);
        progressFrameLayout = findViewById(R.id.progressActivity);

        connectionDetector = new ConnectionDetector(NetworkDetailsActivity.this);

        // The checks run in order. With no access token, a login prompt is shown. A user whose
        // isPublic() is the string "false" gets an empty view. Only when both pass does the
        // profile load, or the no-internet view appears when offline.
        if (Helper.ACCESS_TOKEN_VALUE == null) {
            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentTools.goToLogin(NetworkDetailsActivity.this);
                }
            });

        } else if (Helper.USER_OBJECT_VALUE != null && Helper.USER_OBJECT_VALUE.isPublic().equals("false")) {
            progressFrameLayout.showEmpty(R.drawable.ic_error_outline_24dp, getString(R.string.you_are_private), getString(R.string.plz_public));

        } else {
            if (connectionDetector.isConnectingToInternet()) {
                getNetworkDetailsService();
                // This runs as soon as the call starts, so the contact panel stays hidden and the
                // request prompt shows until populateUI picks the right panel.
                hideNetworkInformation();
            } else {
                // The retry listener reloads only when connected, so a tap while still offline
                // leaves this error view in place.
                progressFrameLayout.showError(ContextCompat.getDrawable(NetworkDetailsActivity.this, R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "", getString(R.string.try_again), getNetworkDetailsErrorClickListener);
            }
        }
    }

    /**
     * Views used only after a profile arrives are bound here rather than in onCreate. A null parse
     * result gives the empty view. Otherwise the person's picture, name, job title and about text
     * are filled in before the request status picks a panel.
     */
    private void populateUI(String jsonResponse) {
        requestStatusTextView = findViewById(R.id.tv_request_status);
        acceptButton = findViewById(R.id.button_accept);
        rejectButton = findViewById(R.id.button_reject);
        cancelButton = findViewById(R.id.button_cancel);

        networkImageView = findViewById(R.id.iv_network_pic);
        networkNameTextView = findViewById(R.id.tv_network_name);
        networkTitleTextView = findViewById(R.id.tv_network_job_title);
        aboutTextView = findViewById(R.id.tv_about);

        Gson gson = new Gson();
        // Gson gives null for an empty body, which leads to the empty-data view below.
        networkModel = gson.fromJson(jsonResponse, NetworkModel.class);

        if (networkModel == null) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(NetworkDetailsActivity.this, R.drawable.ic_empty), getString(R.string.empty_data), "");

        } else {
            // Picasso loads the picture asynchronously, crops it to a circle and fits it to the
            // image view's measured size.
            Picasso.with(this)
                    .load(networkModel.getImageUrl())
                    .transform(new CircleTransform())
                    .fit().centerInside()
                    .into(networkImageView);

            networkNameTextView.setText(networkModel.getName());
            networkTitleTextView.setText(networkModel.getJobTitle());

            // This activity is passed as the ImageGetter, so image tags in the about HTML get
            // their drawables from getDrawable below.
            Spanned details = Html.fromHtml(networkModel.getAbout(), NetworkDetailsActivity.this, null);
            aboutTextView.setText(details);
            // Lets a long about text scroll inside its own view rather than stretching the layout.
            aboutTextView.setMovementMethod(new ScrollingMovementMethod());

            // The status is compared with the string form of the Accept request type. Only an
            // accepted connection shows the email, phone and LinkedIn fields.
            if (networkModel.getRequestStatus().equals(Helper.NETWORK_REQUEST_TYPES.Accept.toString())) {
                showInfoConstraintLayout.setVisibility(View.VISIBLE);
                requestInfoLayout.setVisibility(View.GONE);
                responseConstraintLayout.setVisibility(View.GONE);

                TextView emailTextView = findViewById(R.id.tv_email);
                TextView phoneTextView = findViewById(R.id.tv_phone);
                TextView linkedInTextView = findViewById(R.id.tv_linked_in);

                // getContectInforamtion() holds the contact fields that are shown only for an
                // accepted connection.
                emailTextView.setText(networkModel.getContectInforamtion().getEmail());
                phoneTextView.setText(networkModel.getContectInforamtion().getPhone());
                linkedInTextView.setText(networkModel.getContectInforamtion().getLinkedin());

            } else if (networkModel.getRequestStatus().equals("pending")) {
                // With status "pending", only the response panel shows. Which buttons it offers
                // depends on who sent the request.
                showInfoConstraintLayout.setVisibility(View.GONE);
                requestInfoLayout.setVisibility(View.GONE);
                responseConstraintLayout.setVisibility(View.VISIBLE);

                // The sender ID arrives as a string. If it is not the ID of the person shown, this
                // user sent the request and may only cancel it; otherwise they received it and may
                // accept or reject. This holds while the user's own profile is not loaded.
                if (!networkModel.getRequestSenderID().equals(networkId)) {
                    acceptButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    requestStatusTextView.setText(getString(R.string.send_request) + " " + networkModel.getName());
                } else {
                    acceptButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    requestStatusTextView.setText(getString(R.string.receive_request) + " " + networkModel.getName());
                }

            } else {
                // Any status other than Accept or "pending" shows the request prompt, so a new
                // request can be sent.
                showInfoConstraintLayout.setVisibility(View.GONE);
                requestInfoLayout.setVisibility(View.VISIBLE);
                responseConstraintLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns null for every source, so no image in the about HTML is given a drawable by this
     * activity.
     */
    @Override
    public Drawable getDrawable(String source) {
        return null;
    }

    /**
     * The View parameter matches the signature a layout's onClick attribute needs. The same holds
     * for the request handlers below.
     */
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Sends an Add request for the person shown. The three handlers below differ only in the
     * request type they pass.
     */
    public void requestNetworkInformation(View view) {
        postSendRequestService(networkId, Helper.NETWORK_REQUEST_TYPES.Add.toString());
    }

    public void onAcceptRequest(View view) {
        postSendRequestService(networkId, Helper.NETWORK_REQUEST_TYPES.Accept.toString());
    }

    public void onCancelRequest(View view) {
        postSendRequestService(networkId, Helper.NETWORK_REQUEST_TYPES.Cancel.toString());
    }

    public void onRejectRequest(View view) {
        postSendRequestService(networkId, Helper.NETWORK_REQUEST_TYPES.Reject.toString());
    }

    /**
     * Hides the contact panel and shows the request prompt. The response panel's visibility is
     * left as it was.
     */
    public void hideNetworkInformation() {
        showInfoConstraintLayout.setVisibility(View.GONE);
        requestInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Retry action for the profile error views. It does nothing while the device is still offline.
     */
    private final View.OnClickListener getNetworkDetailsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getNetworkDetailsService();
            }
        }
    };

    /**
     * Shows the loading view and fetches the profile with the access token. The callback either
     * hands the body to populateUI or shows an error view with retry. It is called from onCreate,
     * from the retry listener and from handleUI after an Accept.
     */
    private void getNetworkDetailsService() {
        progressFrameLayout.showLoading();

        // The person's ID is appended directly to the base URL. For example, networkId "42"
        // requests getNetworkDetails followed by "42".
        String url = APIsUrls.getNetworkDetails + networkId;

        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();

                NetworkDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A connect timeout or unreachable network, matched by exact message text
                        // against string resources, shows the no-internet view. Other failures show
                        // the error view, with the same retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(NetworkDetailsActivity.this, R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "", getString(R.string.try_again), getNetworkDetailsErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(NetworkDetailsActivity.this, R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getNetworkDetailsErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp calls back on a background thread, where the body is read, so only the
                // view changes are posted to the main thread.
                try {
                    // checkResponse either returns the body or throws IOException. The catch below
                    // routes that exception to onFailure.
                    final String jsonResponse = HelperAPI.checkResponse(NetworkDetailsActivity.this, response);
                    NetworkDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The content view is shown before populateUI runs, because populateUI
                            // may still replace it with the empty view.
                            if (jsonResponse != null) {
                                progressFrameLayout.showContent();
                                populateUI(jsonResponse);
                            }
                        }
                    });
                } catch (IOException e) {
                    // An error status or a failed read ends on the error view, as a failed call.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Add hides the info icon behind its own spinner, and the other types hide all three response
     * buttons. handleUI moves on from this on success, and restoreUI undoes it otherwise.
     */
    private void postSendRequestService(String personId, final String requestType) {
        // Add is the only type sent from the request prompt. Every other type comes from the
        // response panel, so it swaps in the shared request spinner instead.
        if (requestType.equals(Helper.NETWORK_REQUEST_TYPES.Add.toString())) {
            addProgressBar.setVisibility(View.VISIBLE);
            requestInfoImageView.setVisibility(View.GONE);
        } else {
            requestProgressBar.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        }

        String url = APIsUrls.postSendRequest;
        JSONObject requestJSONObject = new JSONObject();
        try {
            // On a new object, accumulate stores each key once, giving a body such as
            // {"personID":"42","requestType":<the type's string>}.
            requestJSONObject.accumulate("personID", personId);
            requestJSONObject.accumulate("requestType", requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonRequest = requestJSONObject.toString();
        // Logs the body under the tag jsonRequest.
        Log.d("jsonRequest", jsonRequest);

        // Posts the body with the same access token the profile fetch uses.
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();

                NetworkDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request did not go through, so the tapped control comes back.
                        restoreUI(requestType);
                        // The same exact-message match as the profile fetch chooses between a
                        // connection toast and a generic error toast. The panels are left as
                        // restoreUI set them.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(NetworkDetailsActivity.this, getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NetworkDetailsActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // This response check runs on the network thread, and only a non-null result
                // moves the UI on. An error status, which it throws for, or a null result brings
                // the tapped control back.
                String jsonResponse = null;
                // If checkResponse throws, jsonResponse is still null, so the finally block queues
                // restoreUI before the exception leaves onResponse. That path shows no toast.
                try {
                    jsonResponse = HelperAPI.checkResponse(NetworkDetailsActivity.this, response);
                } finally {
                    if (jsonResponse == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restoreUI(requestType);
                            }
                        });
                    }
                }
                // Only a successful response reaches here. handleUI moves the UI on and a short
                // toast confirms that the request was sent.
                if (jsonResponse != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(requestType);
                            Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Undoes what postSendRequestService hid, for a request that did not go through: the info icon
     * for Add, Cancel for Cancel, and Accept and Reject for the others.
     */
    private void restoreUI(String requestType) {
        // The branches mirror postSendRequestService. For example, a failed Reject falls to the
        // last branch and shows both Accept and Reject again.
        if (requestType.equals(Helper.NETWORK_REQUEST_TYPES.Add.toString())) {
            addProgressBar.setVisibility(View.GONE);
            requestInfoImageView.setVisibility(View.VISIBLE);
        } else if (requestType.equals(Helper.NETWORK_REQUEST_TYPES.Cancel.toString())) {
            requestProgressBar.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            requestProgressBar.setVisibility(View.GONE);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the UI to the state that follows a request. Add becomes a pending outgoing request
     * with only Cancel shown. Cancel or Reject returns to the request prompt. Accept reveals the
     * contact panel and loads the profile again, as only an accepted profile holds the contacts.
     * Reads networkModel, so a profile must already be loaded.
     */
    private void handleUI(String requestType) {
        // After Add succeeds, the prompt gives way to the response panel with Cancel shown. The
        // text reuses the wording populateUI uses for a request this user sent.
        if (requestType.equals(Helper.NETWORK_REQUEST_TYPES.Add.toString())) {
            addProgressBar.setVisibility(View.GONE);
            requestInfoLayout.setVisibility(View.GONE);
            responseConstraintLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            requestStatusTextView.setText(getString(R.string.send_request) + " " + networkModel.getName());

        } else {
            requestProgressBar.setVisibility(View.GONE);

            // Cancel and Reject both end the request, so the prompt and its info icon return and
            // the response panel hides.
            if (requestType.equals(Helper.NETWORK_REQUEST_TYPES.Cancel.toString()) || requestType.equals(Helper.NETWORK_REQUEST_TYPES.Reject.toString())) {
                requestInfoLayout.setVisibility(View.VISIBLE);
                requestInfoImageView.setVisibility(View.VISIBLE);
                responseConstraintLayout.setVisibility(View.GONE);
            } else {
                // Only Accept reaches this branch. The refetch shows the loading view, and
                // populateUI then picks the panel again from the new status.
                showInfoConstraintLayout.setVisibility(View.VISIBLE);
                responseConstraintLayout.setVisibility(View.GONE);
                getNetworkDetailsService();
            }
        }
    }
}
