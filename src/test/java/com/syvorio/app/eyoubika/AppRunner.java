package com.syvorio.app.eyoubika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syvorio.app.eyoubika.MainUI.MainActivity;
import com.syvorio.app.eyoubika.MainUI.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

/** Drives the app under Robolectric as a user starts it; shared by the tests and by AppStart. */
public class AppRunner {

    /** Starts the server stand-in on the proxy port that pom.xml sets, with the given quotes and settings. */
    public static StubServer startStub(File quotes, File settings) throws IOException {
        return new StubServer(Integer.getInteger("http.proxyPort"), quotes, settings);
    }

    /** Starts the server stand-in with its own data files in stubs/. */
    public static StubServer startStub() throws IOException {
        return startStub(new File(StubServer.DIR, "quotes.tsv"), new File(StubServer.DIR, "settings.properties"));
    }

    /** Runs the server stand-in around each test, on a copy of its quotes that a test may rewrite. */
    public static class Stub extends ExternalResource {
        public File quotes;
        private StubServer server;

        @Override
        protected void before() throws IOException {
            quotes = File.createTempFile("quotes", ".tsv");
            Files.copy(new File(StubServer.DIR, "quotes.tsv").toPath(), quotes.toPath(), StandardCopyOption.REPLACE_EXISTING);
            server = startStub(quotes, new File(StubServer.DIR, "settings.properties"));
        }

        @Override
        protected void after() {
            server.stop();
            quotes.delete();
        }

        /** Replaces before's text in the quotes, as the servers' data changes; the next refresh serves it. */
        public void change(String before, String after) throws IOException {
            String text = new String(Files.readAllBytes(quotes.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains(before));
            Files.write(quotes.toPath(), text.replace(before, after).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Idles the main looper, with short sleeps for the app's real threads, until done holds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper, with short sleeps for the app's real threads, for millis. */
    public static void idleFor(long millis) throws Exception {
        final long until = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Starts SplashActivity and waits until it hands on to MainActivity, which it then starts. */
    public static ActivityController<MainActivity> startFromSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the app from SplashActivity and waits until the home grid shows the first exchange's price. */
    public static MainActivity startWithQuotes() throws Exception {
        MainActivity main = startFromSplash().get();
        final GridView grid = (GridView) main.findViewById(R.id.home_grid_view);
        idleUntil(() -> !texts(grid.getChildAt(0)).contains("— —"));
        return main;
    }

    /** The texts of every TextView under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
