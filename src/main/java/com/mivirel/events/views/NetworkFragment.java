/*
 * Shows a list of network contacts in a RecyclerView and sends contact requests for them. The list
 * comes either from JSON handed in through newInstance, which is shown together with a tab name,
 * or, when no tab name was given, from a GET of all network entries made when the view is created.
 * Tapping a row opens NetworkDetailsActivity. The contact icon sends an Add request, and the
 * accept and remove buttons send Accept and remove requests that drop the row from the adapter's
 * list once the server answers. OkHttp callbacks run off the UI thread, so each one checks isAdded
 * and posts its view changes through runOnUiThread.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.adapter.NetworkAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.NetworkModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFragment extends Fragment implements NetworkAdapter.ListItemClickListener {

    private RecyclerView mNetworkRecyclerView;
    /**
     * Replaced by each parse. The click callbacks look up person IDs in it by row position, so it
     * has to stay in the same order as the rows the adapter shows.
     */
    private ArrayList<NetworkModel> mListOfNetwork;
    private Gson gson;
    private ProgressFrameLayout progressFrameLayout;
    private ConnectionDetector connectionDetector;

    /**
     * Stores the list JSON under "requests_json" and the tab name under "tab_name". onCreateView
     * takes the tab path only when "tab_name" is present, so a fragment built without these
     * arguments loads its list from the server instead.
     */
    public static Fragment newInstance(String tabName, String networkListJSON) {
        NetworkFragment networkFragment = new NetworkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("requests_json", networkListJSON);
        bundle.putString("tab_name", tabName);
        networkFragment.setArguments(bundle);
        return networkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, sets up a vertical list and creates the helpers that later callbacks
     * rely on, then fills the list. With no connection on the server path it shows the no-internet
     * screen, whose retry button reloads the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_network, container, false);
        gson = new Gson();
        mNetworkRecyclerView = (RecyclerView) view.findViewById(R.id.network_recycler_view);
        mNetworkRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mNetworkRecyclerView.setLayoutManager(mLayoutManager);
        progressFrameLayout = (ProgressFrameLayout) view.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());

        // Only the presence of the tab-name key decides the path. When the arguments carry the
        // list, no network call is made at all.
        if (getArguments() != null && getArguments().containsKey("tab_name")) {
            String requestJSON = getArguments().getString("requests_json");
            String tabName = getArguments().getString("tab_name");
            populateRequestTabList(requestJSON, tabName);
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                getAllNetworkService();
            } else {
                progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "",
                        getString(R.string.try_again), getNetworkErrorClickListener);
            }
        }

        return view;
    }

    /**
     * Parses a JSON array of NetworkModel into mListOfNetwork. An empty array, for example "[]",
     * gives size 0, so the empty screen is shown and no adapter is attached. Otherwise a new
     * adapter replaces any previous one.
     */
    private void populateNetworkList(String networkJSON) {

        mListOfNetwork = new ArrayList<>(Arrays.asList(gson.fromJson(networkJSON, NetworkModel[].class)));
        if (mListOfNetwork.size() == 0) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            NetworkAdapter networkAdapter = new NetworkAdapter(getActivity(), mListOfNetwork, this);
            mNetworkRecyclerView.setAdapter(networkAdapter);
        }
    }

    /**
     * Parses the list the same way as populateNetworkList. The only difference is that the tab
     * name is passed on to the adapter.
     */
    private void populateRequestTabList(String networkJSON, String tabName) {

        mListOfNetwork = new ArrayList<>(Arrays.asList(gson.fromJson(networkJSON, NetworkModel[].class)));
        if (mListOfNetwork.size() == 0) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            NetworkAdapter networkAdapter = new NetworkAdapter(getActivity(), mListOfNetwork, tabName, this);
            mNetworkRecyclerView.setAdapter(networkAdapter);
        }
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        // Opens the details screen for the tapped row and passes that row's ID under
        // Helper.NETWORK_ID.
        Intent intent = new Intent(getActivity(), NetworkDetailsActivity.class);
        intent.putExtra(Helper.NETWORK_ID, mListOfNetwork.get(clickedItemIndex).getID());
        startActivity(intent);
    }

    /**
     * The checks run in order. With no access token, the user is prompted to log in. A user whose
     * isPublic value is the string "false" is told to make the profile public. Otherwise, if the
     * device is online, an Add request is sent for the tapped row.
     */
    @Override
    public void onPersonIconClick(int clickedItemIndex, ProgressBar progressBar, ImageView networkContactImageView) {
        if (Helper.ACCESS_TOKEN_VALUE == null) {
            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "",
                    getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentTools.goToLogin(getActivity());
                        }
                    });
        } else if (Helper.USER_OBJECT_VALUE != null && Helper.USER_OBJECT_VALUE.isPublic().equals("false")) {
            progressFrameLayout.showEmpty(R.drawable.ic_error_outline_24dp, getString(R.string.you_are_private)
                    , getString(R.string.plz_public));
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                // No button, an index of -1 and a null list and adapter mark a request that leaves
                // the list untouched. The contact icon, rather than a button, is hidden while the
                // request runs.
                postSendRequestService(mListOfNetwork.get(clickedItemIndex).getID(), Helper.NETWORK_REQUEST_TYPES.Add.toString(),
                        progressBar, networkContactImageView, null, -1, null, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAcceptButtonClick(int clickedItemIndex, ProgressBar progressBar, Button acceptButton,
                                    List<NetworkModel> mNetworkList, NetworkAdapter networkAdapter) {
        if (connectionDetector.isConnectingToInternet()) {
            // The ID comes from mListOfNetwork, while the row is later removed from the adapter's
            // list mNetworkList.
            postSendRequestService(mListOfNetwork.get(clickedItemIndex).getID(), Helper.NETWORK_REQUEST_TYPES.Accept.toString(),
                    progressBar, null, acceptButton, clickedItemIndex, mNetworkList, networkAdapter);
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like accept but sends the remove request type. On success the row is dropped from the
     * adapter's list.
     */
    @Override
    public void onRemoveButtonClick(int clickedItemIndex, ProgressBar progressBar, Button removeButton,
                                    List<NetworkModel> mNetworkList, NetworkAdapter networkAdapter) {
        if (connectionDetector.isConnectingToInternet()) {
            postSendRequestService(mListOfNetwork.get(clickedItemIndex).getID(), Helper.NETWORK_REQUEST_TYPES.remove.toString(),
                    progressBar, null, removeButton, clickedItemIndex, mNetworkList, networkAdapter);
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the loading screen and GETs all network entries with the current access token. On
     * success it switches to the content view and parses the body into the list.
     */
    private void getAllNetworkService() {
        progressFrameLayout.showLoading();
        String url = APIsUrls.getAllNetwork;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The fragment may have been detached while the request ran. getActivity would
                // then return null, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two messages, compared against localized strings, show the
                        // no-internet screen. Any other failure shows the error screen, with the
                        // same retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(),
                                    R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "",
                                    getString(R.string.try_again), getNetworkErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getNetworkErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // The response is closed here because its body is never read on this path.
                    response.close();
                    return;
                }
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                // isAdded is checked again because checkResponse ran on the background thread, and
                // the fragment may have detached in the meantime. A null result posts nothing.
                if (jsonResponse != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrameLayout.showContent();
                            populateNetworkList(jsonResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a personID/requestType pair and manages the row's controls. The spinner shows, and
     * either the action button or, when that is null, the contact icon hides until an answer comes
     * back. Callers pass either a button with a real index, list and adapter, or a null button
     * with index -1. The else branches here rely on the icon being non-null whenever the button is
     * null.
     */
    private void postSendRequestService(String personId, String requestType, final ProgressBar progressBar,
                                        final ImageView networkContactImageView, final Button actionButton,
                                        final int clickedItemIndex, final List<NetworkModel> mNetworkList,
                                        final NetworkAdapter networkAdapter) {

        String url = APIsUrls.postSendRequest;
        progressBar.setVisibility(View.VISIBLE);

        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        } else {
            networkContactImageView.setVisibility(View.GONE);
        }
        // The clicked row itself, so it is the one removed even when an earlier answer has
        // shifted the list by then.
        final NetworkModel clickedItem = clickedItemIndex > -1 ? mNetworkList.get(clickedItemIndex) : null;
        // Shows the row's button or contact icon again and ends its spinner.
        final Runnable restoreRow = new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (actionButton != null) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    networkContactImageView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Each key is set once on a fresh object. A JSONException is only logged, and the body is
        // still sent with whatever keys were set. An Add request for ID 42 yields
        // {"personID":"42","requestType":"Add"}.
        JSONObject requestJSONObject = new JSONObject();
        try {
            requestJSONObject.accumulate("personID", personId);
            requestJSONObject.accumulate("requestType", requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonRequest = requestJSONObject.toString();
        Log.d("jsonRequest", jsonRequest);
        ServiceHandler.postApiResponse(url, jsonRequest, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreRow.run();
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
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
                // The row comes back before the answer is checked, so an error status that
                // checkResponse throws for leaves it usable.
                getActivity().runOnUiThread(restoreRow);
                // Unauthorized (401): prompt the user to log in
                if (response.code() == 401) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "",
                                    getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            IntentTools.goToLogin(getActivity());
                                        }
                                    });
                        }
                    });
                }
                // For a 401 the login prompt has already been posted, and the body still goes
                // through checkResponse.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                // On success the UI thread repeats the restore step. For button requests it then
                // removes the tapped item and refreshes the adapter, and if the last row is gone
                // the empty screen appears.
                if (jsonResponse != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (actionButton != null) {
                                actionButton.setVisibility(View.VISIBLE);
                                if (clickedItemIndex > -1) {
                                    // remove(Object) finds the item by equals, so a shifted index
                                    // does not matter. If the item is already gone, the list is
                                    // left unchanged.
                                    mNetworkList.remove(clickedItem);
                                    networkAdapter.notifyDataSetChanged();
                                    if (mNetworkList.size() == 0) {
                                        progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(),
                                                R.drawable.ic_empty), getString(R.string.empty_data), "");
                                    }
                                }
                            } else {
                                networkContactImageView.setVisibility(View.VISIBLE);
                            }

                            // The same short toast confirms the Add, Accept and remove request
                            // types alike.
                            Toast.makeText(getActivity(), getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Retry handler for the error screens. It reloads only when a connection is detected;
     * otherwise the tap does nothing and the error screen stays.
     */
    private final View.OnClickListener getNetworkErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllNetworkService();
            }
        }
    };
}
