/*
 * Drives the app through AppTestBase's helpers. The splash activity is set up, and the Intent it
 * starts is passed to a MainActivity built by hand. Each phase moves on only after waitUntil gets
 * a condition on the live views. The rendering and the text dump at the end both read that same
 * MainActivity instance.
 */
package com.mivirel.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivirel.events.views.MainActivity;
import com.mivirel.events.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: launches the app from its launcher activity, as a
 * device would, against the backend replacement on this machine, follows it to MainActivity, saves
 * the screen as target/start-screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the Intent queued, so this condition can be
                // checked again and again without using it up.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes out the Intent that peek saw. Robolectric only records
        // started activities, so the next one has to be built from this Intent here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView news = (RecyclerView) main.findViewById(R.id.home_news_recycler_view);
                // One laid-out child is enough to show the news list has been filled. An empty
                // list keeps the wait going.
                return news.getChildCount() > 0;
            }
        });
        // let the images arrive
        long end = System.currentTimeMillis() + 1500;
        // Each pass gives waitUntil a condition that is already true, so the clock sets the
        // length: about 1500 ms in 50 ms sleeps, some 30 passes.
        while (System.currentTimeMillis() < end) {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            Thread.sleep(50);
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Android refuses a width or height of
        // zero here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getClass().getSimpleName() + ", screen saved to target/start-screen.png");
        System.out.println("Screen texts: " + texts(main));
        server.stop();
    }
}
