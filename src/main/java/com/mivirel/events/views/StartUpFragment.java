/*
 * Lists start-ups in a RecyclerView in one of two modes chosen by the fragment arguments. If
 * newInstance supplied a tab name, the list is parsed straight from the appointment JSON argument
 * and no request is made. Otherwise onCreateView fetches the full list through
 * getAllStartUpService, with loading, no-internet and error layouts. Both modes fill
 * mListOfStartUp, which the adapter callbacks index by position to open details, open the booking
 * dialog, or post a cancel request through postSendRequestService. Server results reach the views
 * only after an isAdded check and a hop to the UI thread.
 */
package com.mivirel.events.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.adapter.StartUpAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.HandelBookingAppointmentDialog;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.StartUpModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUpFragment extends Fragment implements StartUpAdapter.ListItemClickListener {
    private RecyclerView mStartUpRecyclerView;
    /**
     * Shared by both modes and by every click callback; callbacks index it with adapter positions,
     * so it is the same list the current adapter was built with.
     */
    private ArrayList<StartUpModel> mListOfStartUp;
    Gson gson;
    /**
     * progressFrameLayout and connectionDetector are assigned only in the server-fetch branch of
     * onCreateView; in tab mode both stay null.
     */
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;

    //Define the listener of getStartUp error layout
    private final View.OnClickListener getStartUpErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A retry happens only when a connection is detected; otherwise the tap leaves the
            // error layout in place.
            if (connectionDetector.isConnectingToInternet()) {
                getAllStartUpService();
            }
        }
    };

    public StartUpFragment() {
    }

    /**
     * Tab mode is keyed on the presence of tab_name in the arguments. appointmentJson is parsed as
     * a bare JSON array of start-ups; for example, newInstance(tab, "[]") gives an empty tab list.
     */
    public static Fragment newInstance(String tabName, String appointmentJson) {
        Fragment fragment;
        Bundle args = new Bundle();

        fragment = new StartUpFragment();
        // Both values are stored as plain strings; parsing happens later, in onCreateView.
        args.putString("appointment_json", appointmentJson);
        args.putString("tab_name", tabName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_start_up, container, false);

        gson = new Gson();

        //Get The StartUp Data

        //Get View
        mStartUpRecyclerView = rootView.findViewById(R.id.start_up_recycler_view);
        mStartUpRecyclerView.setHasFixedSize(true);

        //set Layout Manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mStartUpRecyclerView.setLayoutManager(mLayoutManager);

        //check which the layout will be displayed
        if (getArguments() != null && getArguments().containsKey("tab_name")) {
            //get appointment list
            String appointmentJson = getArguments().getString("appointment_json");
            //get tabName
            String tabName = getArguments().getString("tab_name");

            //populate the tab layout
            populateStartUpTabList(appointmentJson, tabName);
        } else {
            //Work with layout of show error
            progressFrameLayout = rootView.findViewById(R.id.progressActivity);

            connectionDetector = new ConnectionDetector(getActivity());
            if (connectionDetector.isConnectingToInternet()) {
                //get All The StartUp from server
                getAllStartUpService();

            } else {
                //Show no Internet Connection layout
                progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                        getString(R.string.no_internet), "", getString(R.string.try_again),
                        getStartUpErrorClickListener);
            }
        }
        return rootView;
    }

    /**
     * Populate Start Up List From JSON.
     */
    private void populateStartUpList(String startUpJson) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            // Expects an object holding the array under Helper.ALL_START_UP. A missing key or bad
            // JSON throws JSONException, which is only printed, leaving the layout as the caller
            // left it.
            jsonObject = new JSONObject(startUpJson);
            jsonArray = jsonObject.getJSONArray(Helper.ALL_START_UP);

            //Transform From JSON TO Model
            mListOfStartUp = new ArrayList<>(Arrays.asList(gson.fromJson(jsonArray.toString(), StartUpModel[].class)));


            //Check if there is no start Up Show empty view
            if (mListOfStartUp.size() == 0) {
                progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty),
                        getString(R.string.empty_data), "");

            } else {
                //populate The startUP in RecyclerView
                StartUpAdapter startUpAdapter = new StartUpAdapter(getActivity(), mListOfStartUp, this);
                mStartUpRecyclerView.setAdapter(startUpAdapter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateStartUpTabList(String appointmentJson, String tabName) {

        //Transform From JSON TO Model
        mListOfStartUp = new ArrayList<>(Arrays.asList(gson.fromJson(appointmentJson, StartUpModel[].class)));
        // Only this path passes tabName to the adapter; the server-fetch path uses the constructor
        // without it.
        StartUpAdapter startUpAdapter = new StartUpAdapter(getActivity(), mListOfStartUp, tabName, this);
        mStartUpRecyclerView.setAdapter(startUpAdapter);
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        //Open Start Up Details.
        Intent startUpDetailsIntent = new Intent(getActivity(), StartUpDetailsActivity.class);
        // Only the id is passed; StartUpDetailsActivity reads it back under Helper.START_UP_ID and
        // fetches the rest itself.
        startUpDetailsIntent.putExtra(Helper.START_UP_ID, mListOfStartUp.get(clickedItemIndex).getId());
        startActivity(startUpDetailsIntent);
    }

    @Override
    public void onIconBookingClick(int clickedItemIndex) {
        HandelBookingAppointmentDialog appointmentDialog = new HandelBookingAppointmentDialog();
        // Makes the same dialog call as StartUpDetailsActivity.openDialog, using the tapped
        // start-up's id.
        appointmentDialog.openBookingAppointmentDialog(getActivity(),mListOfStartUp.get(clickedItemIndex).getId());
    }

    @Override
    public void onRescheduleButtonClick(int clickedItemIndex) {
        //Open Start Up Details.
        Intent startUpDetailsIntent = new Intent(getActivity(), StartUpDetailsActivity.class);
        // Reschedule opens the same details screen as a row tap, where booking is available,
        // rather than changing anything here.
        startUpDetailsIntent.putExtra(Helper.START_UP_ID, mListOfStartUp.get(clickedItemIndex).getId());
        startActivity(startUpDetailsIntent);
    }


    @Override
    public void onCancelButtonClick(int clickedItemIndex) {
        // Sends the Cancel value of Helper.NETWORK_REQUEST_TYPES, with the tapped start-up's id as
        // the personID field.
        postSendRequestService(mListOfStartUp.get(clickedItemIndex).getId(),
                Helper.NETWORK_REQUEST_TYPES.Cancel.toString());
    }

    private void postSendRequestService(String personId, String requestType){
        String url = APIsUrls.postSendRequest;
        // The body has two string fields; for example, personId "7" gives
        // {"personID":"7","requestType":...} with the given type. accumulate on a fresh object
        // simply sets each key once.
        JSONObject requestJSONObject = new JSONObject();
        try {
            requestJSONObject.accumulate("personID", personId);
            requestJSONObject.accumulate("requestType", requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonRequest = requestJSONObject.toString();
        // Logs the full request body at debug level under the tag jsonRequest.
        Log.d("jsonRequest", jsonRequest);
        // No loading layout is shown for this request; outcomes are reported only by Toast, and
        // the list is left unchanged either way.
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The callback runs on a worker thread; once the fragment is detached,
                // getActivity() can be null, so the failure is dropped.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two failures ask the user to check the connection; any other
                        // failure reports an unexpected error.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(getActivity(),getString(R.string.check_connection),Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // Closing the unread response releases its connection before returning early.
                    response.close();
                    return;
                }
                // A null result returns without a Toast from this method; any non-null body shows
                // the success message.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //show message that send successfully
                            Toast.makeText(getActivity(),getString(R.string.sent_successfully),Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    /**
     * Service To Get All Start Up.
     */
    private void getAllStartUpService() {

        // Loading is shown first, so a retry swaps the error layout for the spinner at once.
        progressFrameLayout.showLoading();
        String url = APIsUrls.getAllStartUp;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            //Show no Internet Connection layout
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again),
                                    getStartUpErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getStartUpErrorClickListener);
                        }
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    response.close();
                    return;
                }
                // Any status other than 200 queues a login prompt whose button leads to login
                // through IntentTools. Execution then still continues to checkResponse below, and
                // only a non-null result from it queues the list.
                if (response.code() != 200) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This overload takes the drawable resource id directly and an empty
                            // title, putting the login message in the description slot.
                            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    IntentTools.goToLogin(getActivity());
                                }
                            });
                        }
                    });

                }
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null) {
                    // Checked again because reading the body can take time, during which the
                    // fragment may be detached.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Hide the progress bar and show the RecyclerView
                                progressFrameLayout.showContent();

                                // Runs after showContent, so the empty layout chosen for a
                                // zero-length list replaces the content view.
                                populateStartUpList(jsonResponse);

                            }
                        });
                    }

                }
            }
        });
    }
}
