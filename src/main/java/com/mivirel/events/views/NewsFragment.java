/*
 * Loads the home feed from the server and shows it in two parts: top items in a swipeable slider
 * with a row of dot indicators, and the rest in a two-column grid whose taps open a details
 * screen. onCreateView checks connectivity and either starts getHomeService or shows a no-internet
 * view with a retry listener. The network callback runs off the UI thread, so it posts the
 * progress-view changes and populateNewsList onto the UI thread, and only while the fragment is
 * attached. After parsing, populateNewsList also sends the user id to OneSignal as a tag and
 * stores the shared user object in preferences.
 */
package com.mivirel.events.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.adapter.HomeNewsAdapter;
import com.mivirel.events.adapter.SliderViewPagerAdapter;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.HomeNewsModel;
import com.mivirel.events.models.NewsModel;
import com.mivirel.events.models.UserModel;
import com.onesignal.OneSignal;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The grid adapter calls back into onListItemClick with the tapped position, which indexes into
 * mListOfNormalNews.
 */
public class NewsFragment extends Fragment implements
        HomeNewsAdapter.ListItemClickListener {

    private RecyclerView mNewsRecyclerView;
    private ViewPager mTopNewsViewPager;
    private LinearLayout dotsLayout;

    private ConnectionDetector connectionDetector;
    private ProgressFrameLayout progressFrameLayout;

    /**
     * Grid data, assigned only when the payload is not wholly empty; positions in it match the
     * indexes the adapter reports on click.
     */
    private ArrayList<NewsModel> mListOfNormalNews;
    /**
     * Slider data; addBottomDots reads its size to decide how many dots to draw, so it must be
     * assigned before any dots are drawn.
     */
    private ArrayList<NewsModel> mListOfSliderNews;

    public NewsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // RecyclerView init
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView

        mTopNewsViewPager = view.findViewById(R.id.view_pager);
        dotsLayout = view.findViewById(R.id.layoutDots);
        mNewsRecyclerView = view.findViewById(R.id.home_news_recycler_view);
        mNewsRecyclerView.setHasFixedSize(true);

        // use a two-column grid layout manager
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mNewsRecyclerView.setLayoutManager(mLayoutManager);

        progressFrameLayout = view.findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(getActivity());
        // The request starts only when a connection is detected; otherwise the error view's retry
        // button goes through getNewsErrorClickListener, which checks connectivity again.
        if (connectionDetector.isConnectingToInternet()) {
            getHomeService();
        } else {
            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off), getString(R.string.no_internet),
                    "", getString(R.string.try_again), getNewsErrorClickListener);
        }
        return view;
    }

    /**
     * Parses the whole response with Gson into a HomeNewsModel; it is only called on the UI
     * thread, after the content view has been shown.
     */
    private void populateNewsList(String newsJson) {

        Gson gson = new Gson();
        HomeNewsModel allNewsObject = gson.fromJson(newsJson, HomeNewsModel.class);
        // The empty view appears only when both lists are empty; with 3 top items and 0 normal
        // items the slider shows 3 dots and the grid stays empty.
        if (allNewsObject.getTopNews().size() == 0 && allNewsObject.getNormalNews().size() == 0) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            prepareSlider(allNewsObject.getTopNews());
            mListOfNormalNews = allNewsObject.getNormalNews();
            /*
             * here we passing our array to our new home adapter
             *
             *  */
            HomeNewsAdapter homeNewsAdapter = new HomeNewsAdapter(getActivity(), mListOfNormalNews, this);

            // set this adapter as a recyclerView adapter
            mNewsRecyclerView.setAdapter(homeNewsAdapter);
        }
        /*
         *
         * here if id not equal zero we send a set tag for onsignal for that id.
         *
         */
        UserModel userObj = allNewsObject.getCurrentUserData();
        // Copies the server's user id into the app-wide user object, so the copy saved below
        // carries the current id.
        if (Helper.USER_OBJECT_VALUE != null) {
            Helper.USER_OBJECT_VALUE.setUserId(userObj.getUserId());
        }
        // A non-zero id is tagged as its decimal string, for example 42 becomes "42", and the user
        // object is saved; an id of zero sends a fixed placeholder tag and saves nothing.
        if (userObj.getUserId() != 0) {
            OneSignal.sendTag("userId", userObj.getUserId() + "");
            saveUserObjectToShared(Helper.USER_OBJECT_VALUE);
        } else {
            OneSignal.sendTag("userId", "annomyns");
        }
    }

    /**
     * The field is set before addBottomDots(0) because the dot count is taken from it; the
     * listener then redraws the dots on every page change.
     */
    private void prepareSlider(ArrayList<NewsModel> sliderNewsList) {
        mListOfSliderNews = sliderNewsList;
        SliderViewPagerAdapter sliderViewPagerAdapter = new SliderViewPagerAdapter(getActivity(), sliderNewsList);
        mTopNewsViewPager.setAdapter(sliderViewPagerAdapter);
        addBottomDots(0);

        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mTopNewsViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Rebuilds every dot on each call: it clears the layout, adds one gray bullet per slider item
     * and then turns the current page's dot white, so with 4 items and currentPage 2 the third of
     * four dots is white.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots;
        dots = new TextView[mListOfSliderNews.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
            // one-argument form, and both render a bullet character.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dots[i].setTextSize(25);
            dots[i].setPadding(10, 0, 10, 0);
            dots[i].setTextColor(Color.GRAY);
            dotsLayout.addView(dots[i]);
        }

        // With no slider items there is no dot to highlight, so indexing is skipped.
        if (dots.length > 0) {

            dots[currentPage].setTextColor(Color.WHITE);
        }
    }

    /**
     * Opens NewsDetailsActivity and passes the tapped grid item's id under Helper.NEWS_ID.
     */
    @Override
    public void onListItemClick(int clickedItemIndex) {

        // here we start an intent to the details activity
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
        // and here we pass the data
        intent.putExtra(Helper.NEWS_ID, mListOfNormalNews.get(clickedItemIndex).getID());
        startActivity(intent);
    }

    /**
     * Shows the loading view and requests the home endpoint with the stored access token; OkHttp
     * delivers these callbacks on a background thread.
     */
    private void getHomeService() {
        progressFrameLayout.showLoading();
        String url = APIsUrls.getHome;

        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A detached fragment has no activity to post to, so the failure is dropped.
                if (!isAdded()) {
                    return;
                }
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout and unreachable-network messages switch to the no-internet
                        // view; any other failure shows the error view, both with a retry.
                        if (getString(R.string.connect_time_out).equals(e.getMessage())
                                || getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "",
                                    getString(R.string.try_again), getNewsErrorClickListener);
                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getNewsErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) {
                    // The body is closed because it will not be read, which releases the
                    // connection.
                    response.close();
                    return;
                }
                // Content is shown only for a non-null result; for a null result this method
                // leaves the view unchanged.
                final String jsonResponse = HelperAPI.checkResponse(getActivity(), response);
                // Content is shown only for a non-null result from checkResponse, and only while
                // the fragment is attached, since getActivity and the views are used in the posted
                // block; it is checked again there, as the fragment may be gone by the time it runs.
                if (jsonResponse != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                progressFrameLayout.showContent();
                                populateNewsList(jsonResponse);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The same listener serves both the offline view and the failure views; when no connection is
     * detected, a tap does nothing.
     */
    private final View.OnClickListener getNewsErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (connectionDetector.isConnectingToInternet()) {
                getHomeService();
            }
        }
    };

    /**
     * Serializes the user object to JSON with Gson and stores it under Helper.USER_DATA in the
     * private preferences file Helper.USER_INFO_SHARED; apply writes it asynchronously.
     */
    private void saveUserObjectToShared(UserModel userObject) {
        SharedPreferences prefs = getActivity().getSharedPreferences(Helper.USER_INFO_SHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Helper.USER_DATA, new Gson().toJson(userObject))
                .apply();
    }
}
