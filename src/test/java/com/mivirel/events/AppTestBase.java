/*
 * Base for the Robolectric tests. Its static setup starts one BackendServer and one silent dead
 * port for the whole run. Before each test, resetState restores the seed data, the signed-out
 * state and every APIsUrls address. Tests drive activities on the main looper while the app's
 * OkHttp calls run on their own threads, so waitUntil and settle mix looper idling with real
 * sleeps. cutOff and dropHeldCalls redirect an endpoint to the dead port so calls fail now or
 * later, and noBackgroundCrash fails a test whose callback thread crashed.
 */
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
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.views.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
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

    /**
     * Static fields initialise in textual order, so the server and its base-URL property exist
     * before the dead port starts and before any test loads app classes.
     */
    protected static final BackendServer server = startServer();
    private static final OkHttpClient http = new OkHttpClient();

    // Connections to the dead port are taken and held while holding is set, else closed at once.
    private static final List<Socket> heldSockets = new ArrayList<>();
    /**
     * Guarded by the heldSockets lock, which is where the acceptor thread reads it.
     */
    private static boolean holding;
    /**
     * Declared after heldSockets because startDeadPort's acceptor thread locks that list and must
     * never find it null.
     */
    private static final String DEAD_BASE = "http://127.0.0.1:" + startDeadPort() + "/api";
    // Exceptions that ended a thread other than the test's, such as a crash in an OkHttp callback.
    private static final List<Throwable> backgroundCrashes = new ArrayList<>();

    private static BackendServer startServer() {
        BackendServer backend = new BackendServer();
        try {
            backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Sets the property that app code reads for its base URL.
        System.setProperty("events.baseUrl", backend.baseUrl());
        return backend;
    }

    /**
     * Listens on a free port and answers nothing: a call there fails with an IOException whose
     * message is neither of the two the app compares, at once or when dropHeldCalls() is called.
     */
    private static int startDeadPort() {
        final ServerSocket listener;
        try {
            // Port 0 asks the system for any free port, and getLocalPort() later reports which one
            // was given.
            listener = new ServerSocket(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Socket socket = listener.accept();
                        synchronized (heldSockets) {
                            // A held socket keeps the app's call waiting for a reply; a closed one
                            // makes the call fail at once.
                            if (holding) {
                                heldSockets.add(socket);
                            } else {
                                socket.close();
                            }
                        }
                    } catch (IOException ignored) {
                        // the next connection
                    }
                }
            }
        });
        // The accept loop never ends, so the thread is a daemon to let the JVM exit after the
        // tests.
        acceptor.setDaemon(true);
        acceptor.start();
        return listener.getLocalPort();
    }

    @Before
    public void resetState() throws Exception {
        // Gives each test the seed data, whatever earlier tests changed.
        server.reset();
        // Clearing these statics makes the next test start signed out, since app code keeps the
        // session there.
        Helper.ACCESS_TOKEN_VALUE = null;
        Helper.USER_OBJECT_VALUE = null;
        // Undoes every cutOff of the previous test: each public String field of APIsUrls that
        // points at the dead port is pointed back at the server, and fields already on the server
        // are left unchanged by the replace.
        for (Field field : APIsUrls.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, ((String) field.get(null)).replace(DEAD_BASE, server.baseUrl()));
            }
        }
        // Makes calls still held from the previous test fail now rather than during this one.
        dropHeldCalls();
        synchronized (backgroundCrashes) {
            backgroundCrashes.clear();
        }
        // Installed for each test so a throw on an OkHttp thread is recorded rather than lost; the
        // handler runs on the crashing thread, hence the lock.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                synchronized (backgroundCrashes) {
                    backgroundCrashes.add(e);
                }
            }
        });
    }

    @After
    public void noBackgroundCrash() {
        synchronized (backgroundCrashes) {
            if (!backgroundCrashes.isEmpty()) {
                // The first crash becomes the cause, so the failure carries its stack trace.
                throw new AssertionError("a background thread crashed", backgroundCrashes.get(0));
            }
        }
    }

    /**
     * Sends the app's calls to the URL in the named APIsUrls field to the dead port; with hold set
     * they wait there until dropHeldCalls(). resetState sends them back to the server.
     */
    protected static void cutOff(String urlField, boolean hold) throws Exception {
        Field field = APIsUrls.class.getField(urlField);
        // Only the base part is swapped, so the path stays and the call reaches the dead port.
        // Calling this again on a field already cut off changes nothing but the hold mode.
        field.set(null, ((String) field.get(null)).replace(server.baseUrl(), DEAD_BASE));
        synchronized (heldSockets) {
            // Hold mode is global: it applies to every connection the dead port accepts
            // afterwards, for any field.
            holding = hold;
        }
    }

    /**
     * Closes the held connections, so the calls on them fail now.
     */
    protected static void dropHeldCalls() throws IOException {
        synchronized (heldSockets) {
            // Cleared first so no new connection is held while the old ones are closing.
            holding = false;
            for (Socket socket : heldSockets) {
                socket.close();
            }
            heldSockets.clear();
        }
    }

    /**
     * Idles the main looper until the condition holds; OkHttp answers on its own threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        // Gives up after ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what the app posted to the main thread, such as UI updates sent from OkHttp
            // callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A condition that throws, for example on a view not yet built, counts as not met.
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
                // Real time must pass for the OkHttp threads to answer; idling the looper alone
                // does not wait for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Gives the app's calls time to answer, then runs what they posted.
     */
    protected static void settle() throws InterruptedException {
        // A fixed pause, for cases with nothing visible to wait for, such as a late failure that
        // should change nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown() is true only when the view is attached and it and all its ancestors
                // are visible.
                return view.isShown();
            }
        };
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
        // collect needs a text list, so a throwaway one is passed; only the gathered views matter
        // here.
        collect(activity.getWindow().getDecorView(), new ArrayList<String>(), found);
        for (TextView view : found) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        // The failure lists every shown text so the mismatch is easy to see.
        throw new AssertionError("no view shows " + text + " in " + texts(activity));
    }

    /**
     * The list row (the RecyclerView's child) that shows the given text.
     */
    protected static View rowWithText(Activity activity, String text) {
        View view = viewWithText(activity, text);
        // Walks up from the text view to the row, so the text must sit inside a RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // A view that is invisible or gone is skipped together with its whole subtree, so hidden
        // screens add nothing.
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
            // Depth-first, with children in index order, which gives layout order.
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
        // call() puts a three-digit status and a space before the body, so substring(4) drops "200
        // " and leaves the JSON.
        return new JSONObject(answer.substring(4)).getString(Helper.ACCESS_TOKEN);
    }

    /**
     * Signs in as the app does after login: token in memory, then MainActivity fetches the profile.
     */
    protected static MainActivity openMainAs(String email, String password) throws Exception {
        // Sets the token directly instead of going through LoginActivity.
        Helper.ACCESS_TOKEN_VALUE = token(email, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Helper.USER_STATUS, Helper.EXIST_USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // resetState cleared the user object, so a non-null value means this activity's profile
        // fetch has completed.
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
        // setup() takes the activity through create, start and resume.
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
        // Each call takes the next started intent from the application's queue, so successive
        // calls see successive launches.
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
            // A POST sends the body as JSON; without a body the builder stays a GET.
            builder.post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
        }
        // execute() blocks the test thread, unlike the app's enqueued calls, and
        // try-with-resources closes the response.
        try (Response response = http.newCall(builder.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }
}
