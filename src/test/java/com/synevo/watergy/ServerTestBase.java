/*
 * Gives each Robolectric test a fresh MockWebServer, sets the watergy.host system property to its
 * host and port, and clears that property again afterwards. Tests queue canned bodies with reply
 * before the action, then read what was sent with request or assertForm. The waits advance the
 * paused main looper between checks, so main-thread work that comes due can run before the
 * condition is tested again.
 */
package com.synevo.watergy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.synevo.watergy.database.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's host pointed at a MockWebServer, and waits that let the main looper run meanwhile.
 */
public abstract class ServerTestBase {
    protected MockWebServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Host and port are joined with a colon and no scheme. stopServer clears the property so
        // it can't reach tests that run later in the same JVM.
        System.setProperty("watergy.host", server.getHostName() + ":" + server.getPort());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        System.clearProperty("watergy.host");
    }

    protected void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    protected RecordedRequest request() throws InterruptedException {
        // Waits at most ten seconds and gives null when nothing arrived, so a request that never
        // came fails in the caller instead of hanging.
        return server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The next request's form holds each of the fields, and nothing else. */
    protected RecordedRequest assertForm(String... fields) throws InterruptedException {
        RecordedRequest sent = request();
        String form = sent.getBody().readUtf8();
        // Compares sets, so field order doesn't matter and a repeated field collapses into one.
        // Values stay URL-encoded, as sent. The raw form is the failure message. An empty body
        // splits into one empty string, not an empty set.
        org.junit.Assert.assertEquals(form, new java.util.TreeSet<>(java.util.Arrays.asList(fields)),
                new java.util.TreeSet<>(java.util.Arrays.asList(form.split("&"))));
        return sent;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** A handler on the app's database, opened. */
    protected DatabaseHandler database() {
        // Each call makes and opens a new handler, and none is closed here.
        DatabaseHandler handler = new DatabaseHandler(app);
        handler.open();
        return handler;
    }

    /** Stores the token that login would have stored. */
    protected void loggedIn() {
        // The value keeps the "Token " prefix, which is the exact text tests later expect in the
        // Authorization header.
        database().insertKeyValue("token", "Token k1");
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idling, so one already true returns at once. Each
        // round sleeps 10 ms of real time and then moves looper time on by 100 ms, so delayed
        // posts become due.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    /** The latest toast's text, plain or of MyToast's own view. */
    protected static String latestToast() {
        // No toast shown yet gives null.
        if (ShadowToast.getLatestToast() == null)
            return null;
        String plain = ShadowToast.getTextOfLatestToast();
        if (plain != null)
            return plain;
        // A toast built from a custom view has no plain text, so its text is read from that view's
        // toast_text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
