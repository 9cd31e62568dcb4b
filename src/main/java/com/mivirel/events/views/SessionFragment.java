/*
 * Lists sessions in one tab, either the whole agenda or the user's favourites, and opens
 * SessionDetailsActivity for a tapped row. newInstance stores the tab name in the arguments, and
 * onCreateView reads it back. The favourites tab without a token shows a login prompt; otherwise
 * getAllSessionService fetches the list when a connection is reported. The callback parses the
 * JSON array with Gson into mListOfSession, which SessionAdapter shows and onListItemClick
 * indexes. Both callbacks check isAdded, because the fragment can be detached while a request is
 * pending.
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
import com.mivirel.events.adapter.SessionAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.SessionModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

public class SessionFragment extends Fragment implements SessionAdapter.ListItemClickListener {
    /**
     * Compared with the nav_my_favourite string to choose the favourites URL and the login check,
     * and passed on to SessionAdapter.
     */
    private String tabName;
    private RecyclerView mSessionRecyclerView ;
    /**
     * Replaced on each accepted load. Row indexes reported by the adapter refer to this list.
     */
    private ArrayList<SessionModel> mListOfSession ;
    private ProgressFrameLayout progressFrameLayout ;
    private ConnectionDetector connectionDetector ;
    Gson  gson ;

    /**
     * The tab name travels in the arguments bundle under "tab_name", so it is still there when the
     * framework recreates the fragment.
     */
    public static Fragment newInstance(String tabName) {
        SessionFragment f = new SessionFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);

        // Missing arguments leave tabName null, which selects the agenda URL and skips the login
        // check.
        if (getArguments() != null && getArguments().containsKey("tab_name"))
            tabName = getArguments().getString("tab_name");

        gson = new Gson();

        mSessionRecyclerView = (RecyclerView)view.findViewById(R.id.session_recycler_view) ;
        mSessionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mSessionRecyclerView.setLayoutManager(mLayoutManager);

        progressFrameLayout = (ProgressFrameLayout)view.findViewById(R.id.progressActivity);
        // check connection
        connectionDetector = new ConnectionDetector(getActivity()) ;

        // check favourite for login.
        if (Helper.ACCESS_TOKEN_VALUE == null &&
                tabName != null && tabName.equals(getString(R.string.nav_my_favourite)))
        {
            // The favourites list needs a logged-in user, so no request is made and the login
            // prompt is shown instead.
            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg),
                    getString(R.string.login), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // got to login screen
                            IntentTools.goToLogin(getActivity());
                        }
                    });
        }
        else {
            if (connectionDetector.isConnectingToInternet())
            {
                // get all agenda or favourite sessions
                getAllSessionService();
            }
            else {
                progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                        getString(R.string.no_internet), "",getString(R.string.try_again), getSessionErrorClickListener);
            }
        }

        return view ;
    }

    private void populateSessionList(String sessionJson) {
        // Parses a JSON array into SessionModel[] and copies it into an ArrayList. For example,
        // "[]" gives size 0, which selects the empty state.
        mListOfSession = new ArrayList<>(
                Arrays.asList(gson.fromJson(sessionJson, SessionModel[].class)));

        if (mListOfSession.size()==0)
        {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(),R.drawable.ic_empty),getString(R.string.empty_data), "");
        }
        else {

            // The tab name goes to the adapter, and this fragment receives its row clicks.
            SessionAdapter sessionAdapter = new SessionAdapter(getActivity(), mListOfSession,tabName
                    ,SessionFragment.this);
            mSessionRecyclerView.setAdapter(sessionAdapter);

        }
    }

    @Override
    public void onListItemClick(int clickedItemIndex) {
        // get the agenda details
        Intent mIntentSessionDetails = new Intent(getActivity(),SessionDetailsActivity.class);
        // Passes the tapped session's id under Helper.SESSION_ID, the extra SessionDetailsActivity
        // reads last and so takes.
        mIntentSessionDetails.putExtra(Helper.SESSION_ID,mListOfSession.get(clickedItemIndex).getId());
        startActivity(mIntentSessionDetails);
    }

    private void getAllSessionService(){
        progressFrameLayout.showLoading();
        String url;
        // Only the favourites tab uses the favourites URL. A null or any other tab name loads the
        // agenda.
        if (tabName!=null && tabName.equals(getString(R.string.nav_my_favourite))) {
            url = APIsUrls.getAllFavourite;
        }
        else {
            url = APIsUrls.getAgenda;
        }
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // getActivity() and getString need an attached fragment, so the callback stops if
                // the fragment was detached while the request was in flight.
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            // means no internet connection
                            progressFrameLayout.showError(ContextCompat.getDrawable(
                                    getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "",getString(R.string.try_again),
                                    getSessionErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again),
                                    getSessionErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // The unread response is closed before returning, so its connection is
                    // released.
                    response.close();
                    return;
                }

                // on request error, check status code
                if (response.code() != 200) {
                    // Any status other than 200 shows the login prompt. Execution then continues,
                    // so checkResponse still inspects the same response.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg),
                                    getString(R.string.login), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // got to login screen
                                            IntentTools.goToLogin(getActivity());
                                        }
                                    });
                        }
                    });
                }
                // check response of request
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                // isAdded is checked again here, after checkResponse, because getActivity() is
                // used next.
                if (jsonResponse != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Content is shown before the list is bound, so an empty array then
                            // switches to the empty state.
                            progressFrameLayout.showContent();
                            populateSessionList(jsonResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Retry button of the no-internet and unexpected-error states. If still offline, the click does
     * nothing.
     */
    private final View.OnClickListener getSessionErrorClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet())
            {
                // get all agenda or favourite sessions
                getAllSessionService();
            }
        }
    };
}
