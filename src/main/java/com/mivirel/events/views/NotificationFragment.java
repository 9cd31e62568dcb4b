/*
 * Fetches the user's notifications and lists them vertically, using ProgressFrameLayout to switch
 * between loading, content, empty and error states. onCreateView prepares the list and parser,
 * then starts getAllNotificationService if a connection is detected, or shows a retry view. A
 * non-200 reply posts a view that prompts the user to log in, and a successful reply is parsed on
 * the UI thread into the adapter. Tapping an item has no effect.
 */
package com.mivirel.events.views;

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
import com.mivirel.events.adapter.NotificationAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.NotificationModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NotificationFragment extends Fragment implements
        NotificationAdapter.ListItemClickListener {

    private RecyclerView mNotificationRecyclerView;
    private ConnectionDetector connectionDetector;
    private ProgressFrameLayout progressFrameLayout;

    /**
     * Replaced with a fresh list on each successful response and handed to the adapter.
     */
    private ArrayList<NotificationModel> mListOfNotification;

    /**
     * Set in onCreateView before the request starts, so populateNotificationList always has a
     * parser when a response arrives.
     */
    private Gson gson;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        gson = new Gson();
        mNotificationRecyclerView = view.findViewById(R.id.notification_recycler_view);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mNotificationRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mNotificationRecyclerView.setLayoutManager(mLayoutManager);
        progressFrameLayout = view.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        // Without a detected connection no request is made; the retry button checks connectivity
        // again before fetching.
        if (connectionDetector.isConnectingToInternet()) {
            getAllNotificationService();

        } else {
            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet),
                    "", getString(R.string.try_again), getNotificationErrorClickListener);
        }
        return view;
    }

    /**
     * The response is expected to be a JSON array; it is parsed into NotificationModel[] and
     * copied into a resizable ArrayList, and zero elements shows the empty view.
     */
    private void populateNotificationList(String NotificationJson) {
        mListOfNotification = new ArrayList<>(Arrays.asList(gson.fromJson(NotificationJson, NotificationModel[].class)));
        if (mListOfNotification.size() == 0) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            /*
             * here we passing our array to our new notification adapter
             *
             *  */
            NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), mListOfNotification, this);
            // set this adapter as a recyclerView adapter
            mNotificationRecyclerView.setAdapter(notificationAdapter);
        }
    }

    /**
     * The adapter still reports taps, but nothing happens for any position.
     */
    @Override
    public void onListItemClick(int clickedItemIndex) {

    }

    /**
     * Shows the loading view and requests all notifications with the stored access token; the
     * callbacks run off the UI thread, so every view change is posted with runOnUiThread.
     */
    private void getAllNotificationService() {
        progressFrameLayout.showLoading();
        String url = APIsUrls.getAllNotification;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Once detached there is no activity to post to, so the failure is ignored.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout and unreachable-network errors show the no-internet view.
                        // Other failures show the error view, with the same retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage())
                                || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            // This matches the exact timeout or unreachable-network messages and
                            // shows the no-internet view; any other message shows the generic
                            // error view.
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet),
                                    "", getString(R.string.try_again), getNotificationErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getNotificationErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // The unread body is closed so the connection is released.
                    response.close();
                    return;
                }

                // Any status other than 200 posts a login prompt; the response is then still
                // passed to checkResponse below.
                if (response.code() != 200) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This overload takes a drawable resource id instead of a Drawable and
                            // has an empty title; its button opens the login screen through
                            // IntentTools.
                            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg),
                                    getString(R.string.login), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            IntentTools.goToLogin(getActivity());
                                        }
                                    });
                        }
                    });

                }

                // A non-null result while attached replaces the loading view with the list.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrameLayout.showContent();
                            populateNotificationList(jsonResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Retries only when a connection is detected; otherwise the tap is ignored.
     */
    private final View.OnClickListener getNotificationErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllNotificationService();
            }
        }
    };
}
