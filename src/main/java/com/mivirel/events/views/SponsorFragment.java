/*
 * Shows the sponsor list from the server in a RecyclerView and opens a detail screen for the
 * tapped sponsor. onCreateView builds the list and then either calls getAllSponsorService, when a
 * connection is detected, or shows the no-internet layout, whose retry button calls the same
 * service. The service answers on an OkHttp worker thread and hops to the UI thread. There it
 * switches the progress layout to content and hands the body to populateSponsorList, which fills
 * mListOfSponsor and sets the adapter. Item clicks read from that same list, so list positions and
 * adapter positions match.
 */
package com.mivirel.events.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.adapter.SponsorAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.SponsorModel;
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

public class SponsorFragment extends Fragment implements SponsorAdapter.ListItemClickListener {
    private RecyclerView mSponsorRecyclerView;
    /**
     * Set only by populateSponsorList and handed to the adapter, so the position passed to
     * onListItemClick indexes straight into it; null until a response parses.
     */
    private ArrayList<SponsorModel> mListOfSponsor;
    Gson gson;
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;


    //Define the listener of getSponsor error layout
    private final View.OnClickListener getSponsorErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A retry happens only when a connection is detected; otherwise the tap does nothing
            // and the error layout stays on screen.
            if (connectionDetector.isConnectingToInternet()) {
                getAllSponsorService();
            }
        }
    };

    public SponsorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sponsor, container, false);

        gson = new Gson();

        mSponsorRecyclerView = rootView.findViewById(R.id.sponsor_recycler_view);
        // Fixed size lets RecyclerView skip re-measuring itself when its items change, since item
        // changes do not alter the view's own size.
        mSponsorRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mSponsorRecyclerView.setLayoutManager(mLayoutManager);

        //Work with layout of show error
        progressFrameLayout = rootView.findViewById(R.id.progressActivity);

        connectionDetector = new ConnectionDetector(getActivity());
        if (connectionDetector.isConnectingToInternet()) {
            //get All The Sponsors from server
            getAllSponsorService();
        } else {
            //Show no Internet Connection layout
            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                    getString(R.string.no_internet), "", getString(R.string.try_again),
                    getSponsorErrorClickListener);
        }

        return rootView;
    }

    /**
     * Populate Sponsor List From JSON.
     */
    private void populateSponsorList(String sponsorJson) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            // Expects a JSON object holding the array under Helper.ALL_SPONSORS. A missing key or
            // malformed text throws JSONException, which is only printed, so any previous list and
            // adapter stay in place under the content layout the caller already showed.
            jsonObject = new JSONObject(sponsorJson);
            jsonArray = jsonObject.getJSONArray(Helper.ALL_SPONSORS);

            //Transform From JSON TO Model
            mListOfSponsor = new ArrayList<>(Arrays.asList(gson.fromJson(jsonArray.toString(), SponsorModel[].class)));

            // A new adapter is built on each successful load, replacing any earlier one, with this
            // fragment as its click listener.
            SponsorAdapter sponsorAdapter = new SponsorAdapter(getActivity(), mListOfSponsor, this);
            mSponsorRecyclerView.setAdapter(sponsorAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        Intent intent = new Intent(getActivity(), SponsorDetailsActivity.class);
        // The tapped sponsor is re-serialized with the same Gson instance and passed as a JSON
        // string under Helper.SPONSOR_JSON, so the detail screen receives the whole model rather
        // than an id.
        intent.putExtra(Helper.SPONSOR_JSON, gson.toJson(mListOfSponsor.get(clickedItemIndex)));
        startActivity(intent);
    }

    /**
     * Service To Get All Sponsor.
     */
    private void getAllSponsorService() {

        // Loading is shown before the request, so a retry from the error layout replaces the error
        // with the spinner at once.
        progressFrameLayout.showLoading();
        String url = APIsUrls.getAllSponsors;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a worker thread, and the callback may arrive after the
                // fragment is detached, when getActivity() can return null; such failures are
                // dropped.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two messages switch to the no-internet layout; any other failure
                        // shows the error layout, both with a retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            //Show no Internet Connection layout
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again),
                                    getSponsorErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getSponsorErrorClickListener);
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
                // checkResponse reads the body here on the worker thread; a null result returns
                // without this method touching the layout.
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

                                populateSponsorList(jsonResponse);

                            }
                        });
                    }

                }
            }
        });
    }

}
