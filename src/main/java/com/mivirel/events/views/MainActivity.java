/*
 * Hosts every app section as a fragment in one container, switched from a navigation drawer, the
 * toolbar notification action and Back, with the section title kept in a custom toolbar TextView.
 * State is shared through static Helper fields set by the login screen. When an access token
 * exists but no profile is loaded, creation first fetches the profile and stores it in
 * Helper.USER_OBJECT_VALUE. Only then does it show home, build the drawer header and show the
 * settings and logout items. A failed fetch shows a retry screen in the ProgressFrameLayout, and
 * logout clears the shared fields and saved preferences before returning to login.
 */
package com.mivirel.events.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivirel.events.App;
import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.helpers.ConnectionDetector;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.helpers.NotificationOpenHandler;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.UserModel;
import com.squareup.picasso.Picasso;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as its own listener for drawer item selection and for drawer open and close events.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {


    private Toolbar toolbar;
    TextView mTitle;
    /**
     * Read from the launching intent; stays 0 when the extra is absent, and is compared only with
     * Helper.ANONYMOUS_USER when the header is built.
     */
    private int userStatus;
    private NavigationView navigationView;
    /**
     * Header inflated for an existing user; onDrawerOpened fills it again on each open.
     */
    private View navHeader;
    private ProgressFrameLayout progressFrameLayout;
    /**
     * Kept as a field because the retry listener checks connectivity again at click time.
     */
    private ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new App().setLanguage(getString(R.string.language_en), this);


        if (getIntent().getExtras().containsKey(Helper.USER_STATUS))
            userStatus = getIntent().getExtras().getInt(Helper.USER_STATUS);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; changeFragment writes section titles into mTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // The activity is registered as well, so onDrawerOpened can refresh the header each time
        // the drawer opens.
        drawer.setDrawerListener(this);
        // Matches the toolbar drawer icon to the drawer's current open or closed state.
        toggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Context.getDrawable(int) exists only from API 21, so older devices keep the default item
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationView.setItemBackground(getDrawable(R.drawable.item_drawer_bg));
        }


        progressFrameLayout = (ProgressFrameLayout) findViewById(R.id.progressActivity);
        connectionDetector = new ConnectionDetector(this);
        // Only a token without a loaded profile triggers the fetch. With no token, as after
        // onSkip, or with a profile already cached, home and the header are shown at once.
        if (Helper.ACCESS_TOKEN_VALUE != null && Helper.USER_OBJECT_VALUE==null) {

            if (connectionDetector.isConnectingToInternet()) {
                getProfileService();
            } else {
                // No fragment or header is added here; they appear once a retry succeeds.
                progressFrameLayout.showError(ContextCompat.getDrawable(this, R.drawable.ic_signal_wifi_off),
                        getString(R.string.no_internet), "", getString(R.string.try_again), getProfileErrorClickListener);
            }

        } else {
            changeFragment(new HomeFragment(mTitle), getString(R.string.nav_home));
            setNavigationDrawerHeader(navigationView);
            hideOrShowSettings();
        }

        //if opened from a request notification, show the request fragment

        if (getIntent().hasExtra(Helper.ID_NOTIFICATION)){
            // A notification of type request or request_info opens the request section in place of
            // home.
            if (getIntent().hasExtra(Helper.NOTIFICATION_TYPE) && (getIntent().getExtras().getString(Helper.NOTIFICATION_TYPE).equals(NotificationOpenHandler.NotificationType.request.toString()) || getIntent().getExtras().getString(Helper.NOTIFICATION_TYPE).equals(NotificationOpenHandler.NotificationType.request_info.toString()))){
                // In the immediate branch, home was just added and is replaced here. In the fetch
                // branch, this is the fragment the profile callback keeps instead of adding home.
                changeFragment(new RequestFragment(), getString(R.string.nav_request));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility is checked again whenever the screen becomes visible, since the shared
        // profile can be set or cleared in the meantime.
        hideOrShowSettings();


    }


    void hideOrShowSettings() {

        Menu nav_Menu = navigationView.getMenu();
        // Settings and logout are offered only once a profile is loaded, which hides them for
        // anonymous users and while a fetch is pending.
        if (Helper.USER_OBJECT_VALUE == null) {
            nav_Menu.findItem(R.id.nav_settings).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.nav_settings).setVisible(true);
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated here so that returning from a paused state also picks up profile changes.
        hideOrShowSettings();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is only closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Back from any other section returns to home first; from home it falls to the default,
        // which finishes the activity. For example, Speakers then Back shows home, and a second
        // Back leaves.
        if (currentFragment == null || !(currentFragment instanceof HomeFragment))
            changeFragment(new HomeFragment(mTitle), getString(R.string.nav_home));


        else
            super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        int id = item.getItemId();
        // The toolbar action opens the same notification section as its drawer item.
        if (id == R.id.action_notification) {
            changeFragment(new NotificationFragment(), getString(R.string.nav_notification));
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home)
            changeFragment(new HomeFragment(mTitle), getString(R.string.nav_home));

        else if (id == R.id.nav_networks)
            changeFragment(new NetworkFragment(), getString(R.string.nav_networks));

        else if (id == R.id.nav_favourite)
            changeFragment(SessionFragment.newInstance(getString(R.string.nav_my_favourite)), getString(R.string.nav_my_favourite));

        else if (id == R.id.nav_agenda) {
            // Favourites reuse SessionFragment through newInstance with the favourite title, while
            // the agenda uses the plain constructor.
            changeFragment(new SessionFragment(), getString(R.string.nav_agenda));
        } else if (id == R.id.nav_speakers) {

            changeFragment(new SpeakerFragment(), getString(R.string.nav_speakers));

        } else if (id == R.id.nav_sponsors) {
            changeFragment(new SponsorFragment(), getString(R.string.nav_sponsors));

        } else if (id == R.id.nav_start_up) {
            changeFragment(new StartUpFragment(), getString(R.string.nav_start_up));
        } else if (id == R.id.nav_appointment) {
            changeFragment(new AppointmentFragment(), getString(R.string.nav_appointment));

        } else if (id == R.id.nav_notification) {
            changeFragment(new NotificationFragment(), getString(R.string.nav_notification));

        } else if (id == R.id.nav_questions) {
            changeFragment(new QuestionsFragment(), getString(R.string.nav_questions));

        } else if (id == R.id.nav_request) {
            changeFragment(new RequestFragment(), getString(R.string.nav_request));

        } else if (id == R.id.nav_settings) {
            changeFragment(new SettingFragment(), getString(R.string.nav_setting));

        } else if (id == R.id.nav_about) {
            changeFragment(new AboutFragment(), getString(R.string.nav_about));

        } else if (id == R.id.nav_logout) {
            // Both shared fields are cleared so that hideOrShowSettings and the token check in
            // onCreate see a signed-out state. The saved token is then wiped from preferences
            // before leaving for login.
            Helper.USER_OBJECT_VALUE=null;
            Helper.ACCESS_TOKEN_VALUE=null;

        SharedPreferences userDataShared = getSharedPreferences(Helper.USER_INFO_SHARED, Context.MODE_PRIVATE);
        userDataShared.edit().clear().apply();
        IntentTools.goToLogin(this);


        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected; the drawer is closed for every item,
        // logout included.
        return true;
    }

    /**
     * The title is set here, not by the fragment. replace() under the fixed tag "fragment" keeps
     * one section at a time. A change made after the state is saved, as when the profile arrives
     * while the app is in the background, is still shown when the activity starts again.
     */
    private void changeFragment(Fragment fragment, String title) {
        mTitle.setText(title);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();

    }

    private void setNavigationDrawerHeader(NavigationView navigationView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

//hide the default header from the layout before adding the user-specific one
        navigationView.getHeaderView(0).setVisibility(View.GONE);


        // Anonymous users get a header without profile data. Everyone else gets the profile
        // header, which is filled only if the profile is already loaded.
        if (userStatus == Helper.ANONYMOUS_USER) {
            // This local shadows the field, so the field is set only on the existing-user path.
            View navHeader = inflater.inflate(R.layout.nav_header_anymouns_user, null, false);
            navigationView.addHeaderView(navHeader);

        } else {
            navHeader = inflater.inflate(R.layout.nav_header_exist_user, null, false);
            navigationView.addHeaderView(navHeader);

            if (Helper.USER_OBJECT_VALUE != null) {
                ((TextView) navHeader.findViewById(R.id.tv_user_name)).setText(Helper.USER_OBJECT_VALUE.getTitle());

                ((TextView) navHeader.findViewById(R.id.tv_user_job_title)).setText(Helper.USER_OBJECT_VALUE.getJobTitle());

                if (Helper.USER_OBJECT_VALUE.getPicture() != null && !Helper.USER_OBJECT_VALUE.getPicture().isEmpty()) {
                    // Picasso loads the picture asynchronously, crops it to a circle and scales it
                    // to fit the ImageView.
                    Picasso.with(this)
                            .load(Helper.USER_OBJECT_VALUE.getPicture())
                            .transform(new CircleTransform())
                            .fit()
                            .into(((ImageView) navHeader.findViewById(R.id.iv_user)));
                }
            }
        }
    }


    public void openLoginActivity(View view) {
        IntentTools.goToLogin(this);
    }

    public void openRegisterActivity(View view) {
        // Unlike the register link on the login screen, this keeps MainActivity on the back stack.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void getProfileService() {

        String url = APIsUrls.getProfile;

        // Sends the token the login screen stored; both callbacks post their view work through
        // runOnUiThread.
        ServiceHandler.getApiResponse(url, Helper.ACCESS_TOKEN_VALUE, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Timeouts and unreachable networks, matched by message, get the
                        // no-internet retry screen; other failures get the general one.
                        if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                getString(R.string.network_unreachable).equals(e.getMessage())) {
                            progressFrameLayout.showError(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_signal_wifi_off),
                                    getString(R.string.no_internet), "", getString(R.string.try_again), getProfileErrorClickListener);


                        } else {
                            progressFrameLayout.showError(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_error_outline_24dp),
                                    getString(R.string.unexpected_error), "", getString(R.string.try_again), getProfileErrorClickListener);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String jsonResponse = null;
                try {
                    // checkResponse returns null for an error status, in which case nothing below
                    // runs and the screen is left as it is. It throws IOException on read errors,
                    // which the catch handles.
                    jsonResponse = HelperAPI.checkResponse(MainActivity.this, response);

                    if (jsonResponse != null) {

                        final String finalJsonResponse = jsonResponse;
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Replaces any retry screen with the normal content before the
                                // profile is used.
                                progressFrameLayout.showContent();
                                Gson gson = new Gson();
                                // The parsed profile is shared through Helper, so other screens
                                // and hideOrShowSettings see it.
                                Helper.USER_OBJECT_VALUE = gson.fromJson(finalJsonResponse, UserModel.class);

                                // A section already shown, such as the requests opened from a
                                // notification, is kept; otherwise home is shown.
                                if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) == null) {
                                    changeFragment(new HomeFragment(mTitle), getString(R.string.nav_home));
                                }
                                // Built after the profile is stored, so the header is filled on
                                // its first display.
                                setNavigationDrawerHeader(navigationView);
                                hideOrShowSettings();


                            }
                        });


                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Timeouts and unreachable networks show the no-connection retry screen;
                            // error statuses and other read errors show the general one.
                            if (getString(R.string.connect_time_out).equals(e.getMessage()) ||
                                    getString(R.string.network_unreachable).equals(e.getMessage())) {
                                progressFrameLayout.showError(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_signal_wifi_off),
                                        getString(R.string.no_internet), "", getString(R.string.try_again), getProfileErrorClickListener);


                            } else {
                                progressFrameLayout.showError(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_error_outline_24dp),
                                        getString(R.string.unexpected_error), "", getString(R.string.try_again), getProfileErrorClickListener);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Created with the activity and shared by every retry screen. Without connectivity a tap does
     * nothing and the error screen stays.
     */
    private final View.OnClickListener getProfileErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (connectionDetector.isConnectingToInternet()) {
                getProfileService();
            }

        }

    };

    /**
     * Required by DrawerListener; sliding needs no handling.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Filling the header on every open keeps it in step with the shared profile; nothing is
        // done while no profile is loaded.
        if (Helper.USER_OBJECT_VALUE != null) {
            ((TextView) navHeader.findViewById(R.id.tv_user_name)).setText(Helper.USER_OBJECT_VALUE.getTitle());

            ((TextView) navHeader.findViewById(R.id.tv_user_job_title)).setText(Helper.USER_OBJECT_VALUE.getJobTitle());

            if (Helper.USER_OBJECT_VALUE.getPicture() != null && !Helper.USER_OBJECT_VALUE.getPicture().isEmpty()) {
                Picasso.with(this)
                        .load(Helper.USER_OBJECT_VALUE.getPicture())
                        .transform(new CircleTransform())
                        .fit()
                        .into(((ImageView) navHeader.findViewById(R.id.iv_user)));
            }
        }
    }

    /**
     * Closing needs no handling either.
     */
    @Override
    public void onDrawerClosed(View drawerView) {

    }

    /**
     * State changes need no handling either.
     */
    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
