package com.mivirel.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivirel.events.backend.BackendServer;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend replacement on 127.0.0.1 and points the app at it before any app class reads
 * its base URL. Each test starts from the seed, with nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendServer server = startServer();
    private static final OkHttpClient http = new OkHttpClient();

    private static BackendServer startServer() {
        BackendServer backend = new BackendServer();
        try {
            backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("events.baseUrl", backend.baseUrl());
        return backend;
    }

    @Before
    public void resetState() {
        server.reset();
        Helper.ACCESS_TOKEN_VALUE = null;
        Helper.USER_OBJECT_VALUE = null;
    }

    /**
     * Idles the main looper until the condition holds; OkHttp answers on its own threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForText(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }

    protected static void waitForToast(final int message) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The texts of the shown text views (buttons and fields included), in layout order.
     */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    /**
     * The shown text view whose text is exactly the given one.
     */
    protected static TextView viewWithText(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), new ArrayList<String>(), found);
        for (TextView view : found) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text + " in " + texts(activity));
    }

    /**
     * The list row (the RecyclerView's child) that shows the given text.
     */
    protected static View rowWithText(Activity activity, String text) {
        View view = viewWithText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /**
     * Logs in through the backend and gives the access token.
     */
    protected static String token(String email, String password) throws Exception {
        String answer = call("/account/Login", null, "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        return new JSONObject(answer.substring(4)).getString(Helper.ACCESS_TOKEN);
    }

    /**
     * Signs in as the app does after login: token in memory, then MainActivity fetches the profile.
     */
    protected static MainActivity openMainAs(String email, String password) throws Exception {
        Helper.ACCESS_TOKEN_VALUE = token(email, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Helper.USER_STATUS, Helper.EXIST_USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Helper.USER_OBJECT_VALUE != null;
            }
        });
        return main;
    }

    protected static MainActivity openMainAnonymously() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Helper.USER_STATUS, Helper.ANONYMOUS_USER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Taps a drawer item, then waits for the section's text.
     */
    protected static void openSection(MainActivity main, int itemId, String shownText) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        waitForText(main, shownText);
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Calls the backend directly, as the app does; a null body makes a GET.
     */
    protected static String call(String path, String token, String jsonBody) throws IOException {
        Request.Builder builder = new Request.Builder().url(server.baseUrl() + path);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (jsonBody != null) {
            builder.post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
        }
        try (Response response = http.newCall(builder.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }
}
