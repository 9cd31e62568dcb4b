/*
 * Fetches a questions payload holding two JSON arrays and shows them as two swipeable tabs, all
 * questions and the user's own, each rendered by a QuestionsTabFragment built from a title and a
 * JSON string. onCreateView wires the pager, tabs and adapter, then starts getAllQuestionsService
 * or shows a retry view when offline. On success the response is parsed on the UI thread into two
 * adapter pages, after which the tab strip is linked to the pager. Loading and error states go
 * through ProgressLinearLayout.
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

public class QuestionsFragment extends Fragment {

    private TabLayout tabLayoutQuestions;
    private ViewPager viewPagerQuestions;
    private ViewPagerAdapter adapterQuestions;
    private ProgressLinearLayout progressLinearLayout;
    private ConnectionDetector connectionDetector;

    public QuestionsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment to take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        viewPagerQuestions = rootView.findViewById(R.id.viewpager_question);
        tabLayoutQuestions = rootView.findViewById(R.id.tab_question);
        // The child fragment manager is used because the tab pages are fragments nested in this
        // fragment.
        adapterQuestions = new ViewPagerAdapter(getChildFragmentManager());
        progressLinearLayout = rootView.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        if (connectionDetector.isConnectingToInternet()) {
            getAllQuestionsService();
        } else {
            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet),
                    "", getString(R.string.try_again), getQuestionsErrorClickListener);
        }
        // Selecting a tab moves the pager to the same index; setupWithViewPager in
        // populateQuestionList links them as well.
        tabLayoutQuestions.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPagerQuestions.setCurrentItem(tab.getPosition());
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
     * Keeps three parallel lists that addFrag grows together, so index i holds page i's fragment,
     * title and JSON. getCount uses the fragment list's size, but getItem builds a new page from
     * the title and JSON, so the stored fragment objects are used only for counting.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentQuestionJson = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // A state adapter may destroy and later rebuild pages, and each rebuild goes through
            // newInstance with the same title and JSON.
            return QuestionsTabFragment.newInstance(
                    mFragmentTitleList.get(position),
                    mFragmentQuestionJson.get(position)
            );
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title, String questionJson) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentQuestionJson.add(questionJson);
        }

        /**
         * TabLayout reads these titles for its tab labels after setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Reads the arrays under Helper.ALL_QUESTIONS and Helper.MY_QUESTIONS; getJSONArray throws if
     * either key is missing or is not an array, in which case the exception is caught, its trace
     * is printed and no tabs are added.
     */
    private void populateQuestionList(String questionJson) {

        try {
            JSONObject jsonObject = new JSONObject(questionJson);
            JSONArray allQuestionsJsonArray = jsonObject.getJSONArray(Helper.ALL_QUESTIONS);
            JSONArray myQuestionsJsonArray = jsonObject.getJSONArray(Helper.MY_QUESTIONS);


            // The order fixes the tab positions: all questions at 0 and my questions at 1.
            adapterQuestions.addFrag(new QuestionsTabFragment(),
                    getResources().getString(R.string.all_questions),
                    allQuestionsJsonArray.toString());

            adapterQuestions.addFrag(new QuestionsTabFragment(),
                    getResources().getString(R.string.my_questions),
                    myQuestionsJsonArray.toString());

            // The adapter is attached only after both pages have been added, so the pager sees a
            // count of 2.
            viewPagerQuestions.setAdapter(adapterQuestions);

            // Builds one tab per page from getPageTitle and keeps tabs and pages in step.
            tabLayoutQuestions.setupWithViewPager(viewPagerQuestions);
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }
    }

    private void getAllQuestionsService() {
        // Shows the loading view and requests the questions endpoint with the stored access token;
        // the callbacks arrive on a background thread.
        progressLinearLayout.showLoading();
        String url = APIsUrls.getAllQuestions;

        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The trace is printed before the attached check, so it is logged even when the
                // fragment is gone.
                e.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout and unreachable-network errors show the no-internet retry
                        // view; other failures show the unexpected-error retry view.
                        if (getString(R.string.connect_time_out).equals(e.getMessage())
                                || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            // Only the exact timeout or unreachable-network messages lead to the
                            // no-internet view; any other failure shows the generic error view,
                            // both with the same retry.
                            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet),
                                    "", getString(R.string.try_again), getQuestionsErrorClickListener);
                        } else {
                            progressLinearLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp), getString(R.string.unexpected_error),
                                    "", getString(R.string.try_again), getQuestionsErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // The body is closed unread so the connection can be reused.
                    response.close();
                    return;
                }
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                // The content view is shown before parsing, so a parse failure leaves a content
                // view with no tabs.
                if (jsonResponse != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressLinearLayout.showContent();
                            populateQuestionList(jsonResponse);

                        }
                    });
                }
            }
        });
    }


    /**
     * Re-runs the request only when a connection is detected; otherwise the tap does nothing.
     */
    private final View.OnClickListener getQuestionsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getAllQuestionsService();
            }
        }
    };
}
