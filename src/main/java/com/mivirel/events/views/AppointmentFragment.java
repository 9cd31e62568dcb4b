/*
 * Loads the user's appointments and shows them as two tabs, accepted and pending. onCreateView
 * builds the pager, tabs and adapter, then either starts getAllAppointmentsService or shows a
 * no-internet error with a retry. The service shows a loading state and calls the API with the
 * held token. Back on the UI thread, it either shows an error with the same retry, or shows the
 * content and hands the JSON to populateAppointmentsList. That method splits the response into its
 * two arrays and gives each one, as a string, to a StartUpFragment page through ViewPagerAdapter.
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

public class AppointmentFragment extends Fragment {
    private ViewPager viewPagerAppointment;
    private ViewPagerAdapter adapterAppointment;
    private TabLayout tabLayoutAppointment;
    private ProgressLinearLayout progressLinearLayout;
    private ConnectionDetector connectionDetector;
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu, so the host's menu callbacks
        // reach it.
        setHasOptionsMenu(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootView = inflater.inflate(R.layout.fragment_appointment, container, false);

        viewPagerAppointment = (ViewPager) rootView.findViewById(R.id.viewpager_appointment);
        tabLayoutAppointment = (TabLayout) rootView.findViewById(R.id.tab_appointment);
        // Uses the child fragment manager because the pages live inside this fragment rather than
        // in the activity.
        adapterAppointment = new ViewPagerAdapter(getChildFragmentManager());
        progressLinearLayout = (ProgressLinearLayout) rootView.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        // Checked before any request, so an offline start shows the error view at once instead of
        // waiting for a call to fail.
        if (connectionDetector.isConnectingToInternet()) {
            getAllAppointmentsService();
        }else {
            progressLinearLayout.showError(
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                    getString(R.string.no_internet), "", getString(R.string.try_again),
                    getAppointmentsErrorClickListener
            );
        }
        // Tab taps move the pager. The other direction is linked by setupWithViewPager, which runs
        // once data arrives.
        tabLayoutAppointment.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPagerAppointment.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    return rootView;
    }

    /**
     * Retry does nothing while still offline; the error view stays until a tap finds a connection.
     */
    private final View.OnClickListener getAppointmentsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllAppointmentsService();
            }
        }
    };

    private void populateAppointmentsList(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws if either key is missing or is not an array. The catch only
            // prints the trace, so no tabs are built, even though showContent has already run.
            JSONArray acceptedJsonArray = jsonObject.getJSONArray(Helper.ACCEPTED_APPOINTED);
            JSONArray pendingJsonArray = jsonObject.getJSONArray(Helper.PENDING_APPOINTED);



            // The fragment passed here is only counted by getCount; getItem builds the real page
            // from the title and JSON at the same index. toString turns each array back into JSON
            // text for its page.
            adapterAppointment.addFrag(new StartUpFragment(), getResources().getString(R.string.accepted), acceptedJsonArray.toString());
            adapterAppointment.addFrag(new StartUpFragment(), getResources().getString(R.string.pending), pendingJsonArray.toString());
            // The adapter must be set before setupWithViewPager, which builds one tab per page
            // from getPageTitle.
            viewPagerAppointment.setAdapter(adapterAppointment);
            tabLayoutAppointment.setupWithViewPager(viewPagerAppointment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Keeps three parallel lists that addFrag fills together, so index i of each describes page i.
     * A FragmentStatePagerAdapter can destroy off-screen pages and ask getItem again, which is why
     * getItem builds fresh fragments.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentAppointmentJson = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return StartUpFragment.newInstance(mFragmentTitleList.get(position), mFragmentAppointmentJson.get(position));
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, which stays the same length as the
            // other two.
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title, String appointmentJson) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentAppointmentJson.add(appointmentJson);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    private void getAllAppointmentsService() {
        // Loading is shown first, so a retry replaces the error view while the call runs.
        progressLinearLayout.showLoading();
        String url = APIsUrls.getAllAppointments;
        // Both callbacks run on OkHttp's background thread, so every view change goes through
        // runOnUiThread.
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Once the fragment is detached, getActivity is null and getString throws, so a
                // late failure is dropped.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Failures whose message exactly equals the timeout or unreachable strings
                        // show the no-internet error; any other failure shows the error view, both
                        // with a retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressLinearLayout.showError(
                                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again),
                                    getAppointmentsErrorClickListener
                            );
                        } else {
                            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getAppointmentsErrorClickListener);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // Closing releases the body and connection that nothing else will read.
                    response.close();
                    return;
                }
                // Only a non-null result moves the view on; on null this callback does nothing
                // more.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                if (jsonResponse != null) {
                    // Checked again because reading the response can take time, and the fragment
                    // may be detached in the meantime.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The content is shown first and the tabs are filled in after, so
                                // a parse failure leaves an empty content view.
                                progressLinearLayout.showContent();
                                populateAppointmentsList(jsonResponse);
                            }
                        });

                    }
                }

            }
        });
    }


}
