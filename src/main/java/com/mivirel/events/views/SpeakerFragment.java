/*
 * Lists all speakers in a RecyclerView and opens the details screen for a tapped row. When the
 * view is created, it checks connectivity and either fetches the list or shows a no-internet error
 * with a retry button. A ProgressFrameLayout switches between loading, content, empty and error
 * states. Gson parses the response's Helper.ALL_SPEAKERS array into mListOfSpeaker, which the
 * adapter displays and onListItemClick indexes.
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
import com.mivirel.events.adapter.SpeakerAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.SpeakerModel;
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

public class SpeakerFragment extends Fragment implements SpeakerAdapter.ListItemClickListener {
    private RecyclerView mSpeakerRecyclerView;
    /**
     * Filled by populateSpeakerList and handed to the adapter, so a clicked adapter position
     * indexes the same list.
     */
    private ArrayList<SpeakerModel> mListOfSpeaker;
    // Requires for JSON parsing
    private Gson gson;

    /**
     * Holds the loading, content, empty and error states around the list.
     */
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_speaker, container, false);
        // Init gson
        gson = new Gson();

        mSpeakerRecyclerView = rootView.findViewById(R.id.speaker_recycler_view);
        // Tells the RecyclerView that item changes never change its own size, which lets it skip
        // extra layout passes.
        mSpeakerRecyclerView.setHasFixedSize(true);
        // To set layout manager for Speaker recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mSpeakerRecyclerView.setLayoutManager(mLayoutManager);
        progressFrameLayout = rootView.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        // No request is made while offline; the error state's retry button tries again.
        if (connectionDetector.isConnectingToInternet()) {
            getAllSpeakerService();
        }else {
            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                    getString(R.string.no_internet), "", getString(R.string.try_again), getSpeakerErrorClickListener);
        }

        return rootView;
    }
    /**
     * Opens the tapped speaker's details, handing the row's model over as JSON.
     */
    @Override
    public void onListItemClick(int clickedItemIndex) {
        Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
        // The model is turned back into JSON because SpeakerDetailsActivity rebuilds it with Gson
        // from this extra.
        intent.putExtra(Helper.SPEAKER_JSON, gson.toJson(mListOfSpeaker.get(clickedItemIndex)));
        startActivity(intent);
    }

    /**
     * The body must be a JSON object whose Helper.ALL_SPEAKERS field is an array. That array is
     * turned back into text, parsed by Gson as SpeakerModel[] and wrapped in a mutable ArrayList.
     * For example, two speakers give a list of size 2 and a new adapter, while an empty array
     * switches to the empty state.
     */
    private void populateSpeakerList(String jsonResponse) {
        try {
            JSONObject jSpeakerObject = new JSONObject(jsonResponse);

            JSONArray jSpeakerArray = jSpeakerObject.getJSONArray(Helper.ALL_SPEAKERS);
            mListOfSpeaker = new ArrayList<>(Arrays.asList(gson.fromJson(jSpeakerArray.toString(), SpeakerModel[].class)));
            if (mListOfSpeaker.size() == 0) {
                progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty),
                        getString(R.string.empty_data), "");

            } else {
                // Join recycler view
                SpeakerAdapter mSpeakerAdapter = new SpeakerAdapter(getActivity(), mListOfSpeaker, SpeakerAdapter.FRAGMENT_SPEAKERS, this);
                mSpeakerRecyclerView.setAdapter(mSpeakerAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the instance, so it already exists when onCreateView passes it to showError. A
     * retry tapped while still offline does nothing, and the error stays on screen.
     */
    private final View.OnClickListener getSpeakerErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllSpeakerService();
            }
        }
    };

    private void getAllSpeakerService() {
        // The loading state stays until one of the callbacks below replaces it.
        progressFrameLayout.showLoading();
        String getAllSpeakers = APIsUrls.getAllSpeakers;

        ServiceHandler.getApiResponse(getAllSpeakers, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout or an unreachable network is told apart from other failures by
                        // comparing the exception message with string resources.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again), getSpeakerErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getSpeakerErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A detached fragment cannot touch its views, so the unread response is closed and
                // dropped.
                if (!isAdded()) {
                    response.close();
                    return;
                }
                // This reads the body on the background thread; a null result means the call did
                // not succeed, and nothing more is shown here.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null) {

                    // Checked again because detaching can happen while the body is being read.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Content is shown before populating, so showEmpty inside
                                // populateSpeakerList can still replace it.
                                progressFrameLayout.showContent();
                                populateSpeakerList(jsonResponse);
                            }
                        });
                    }
                }

            }
        });
    }
}
