/*
 * Loads the user's requests from the server and shows them in two tabs, accepted and pending.
 * onCreateView wires the tabs to the pager, then either starts getAllRequestsService or shows an
 * offline error whose retry button calls it again. The response handler chooses between a login
 * prompt, an error view and the content. On success, populateRequestsList splits the JSON into two
 * arrays and adds one page per array to ViewPagerAdapter, and each page is a NetworkFragment built
 * from its title and its array's JSON.
 */
package com.mivirel.events.views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.ServiceHandler;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends Fragment {

    private ViewPager viewPagerRequest;
    private TabLayout tabLayoutRequest;
    private ViewPagerAdapter adapterRequests;
    private ProgressLinearLayout progressLinearLayout;
    private ConnectionDetector connectionDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request, container, false);

        viewPagerRequest = (ViewPager) rootView.findViewById(R.id.viewpager_request);
        tabLayoutRequest = (TabLayout) rootView.findViewById(R.id.tab_request);

        adapterRequests = new ViewPagerAdapter(getChildFragmentManager());

        // This link is made before any adapter exists. populateRequestsList links again after
        // setting the adapter, so the tabs are rebuilt with the page titles.
        tabLayoutRequest.setupWithViewPager(viewPagerRequest);

        tabLayoutRequest.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on whichever tab the user picks.
                viewPagerRequest.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        progressLinearLayout = (ProgressLinearLayout) rootView.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        // The connection check runs once, when the view is created. While offline, no request is
        // made until the retry button is pressed with a connection.
        if (connectionDetector.isConnectingToInternet()) {
            getAllRequestsService();
        } else {
            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "", getString(R.string.try_again), getRequestsErrorClickListener);
        }


        return rootView;
    }

    /**
     * Holds three parallel lists that addFrag keeps in step, indexed by page position.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentRequestJson = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment stored by addFrag is not returned. Instead a fresh NetworkFragment is
            // built from the title and JSON at that position. A state pager adapter can destroy
            // pages out of view, and they are rebuilt here when shown again.
            return NetworkFragment.newInstance(mFragmentTitleList.get(position), mFragmentRequestJson.get(position));
        }

        @Override
        public int getCount() {
            // The page count comes from the list of stored fragments, which addFrag keeps the same
            // length as the other two lists.
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title, String requestJson) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentRequestJson.add(requestJson);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }


    private void populateRequestsList(String requestsJson) {

        try {
            JSONObject jsonObject = new JSONObject(requestsJson);
            // getJSONArray throws if either key is missing or not an array. The catch only logs
            // the error, so no adapter is set and the pager stays empty while the content view
            // shows.
            JSONArray acceptedJsonArray = jsonObject.getJSONArray(Helper.ACCEPTED_REQUESTS);
            JSONArray pendingJsonArray = jsonObject.getJSONArray(Helper.PENDING_REQUESTS);

            /* Set <Accepted> Page */
            adapterRequests.addFrag(new NetworkFragment(), getResources().getString(R.string.accepted), acceptedJsonArray.toString());

            /* Set <Pending> Page */
            adapterRequests.addFrag(new NetworkFragment(), getResources().getString(R.string.pending), pendingJsonArray.toString());
            viewPagerRequest.setAdapter(adapterRequests);
            tabLayoutRequest.setupWithViewPager(viewPagerRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping retry while still offline does nothing, so the error view stays until a tap made
     * with a connection.
     */
    private final View.OnClickListener getRequestsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllRequestsService();
            }
        }
    };

    private void getAllRequestsService() {
        // The loading view shows until a callback replaces it.
        progressLinearLayout.showLoading();
        String url = APIsUrls.getAllRequests;
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // getActivity() returns null once the fragment is detached, so both callbacks stop
                // before posting to it.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These two exact messages show the offline error. Other failures show the
                        // error view, with the same retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet), "", getString(R.string.try_again), getRequestsErrorClickListener);

                        } else {
                            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getRequestsErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // Closing the response releases the connection, since its body will never be
                    // read.
                    response.close();
                    return;
                }

                // A non-200 reply posts the login prompt but still falls through to checkResponse
                // below, which reads the body.
                if (response.code() != 200) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached since the response came.
                            if (!isAdded()) {
                                return;
                            }
                            progressLinearLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentTools.goToLogin(getActivity());
                                }
                            });
                        }
                    });
                }
                if (isAdded()) {

                    final String jsonResponse;
                    // The body is read here on the callback thread, and only the resulting string
                    // is passed to the UI thread.
                    jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result leaves whatever view was already showing, either
                            // loading or the login prompt. The fragment may have been detached
                            // since the response was read.
                            if (jsonResponse != null && isAdded()) {
                                progressLinearLayout.showContent();
                                // showContent runs first, so the pager is visible as its pages are
                                // added.
                                populateRequestsList(jsonResponse);
                            }
                        }


                    });
                }
            }
        });
    }

}
