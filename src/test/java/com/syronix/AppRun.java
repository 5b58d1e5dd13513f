/*
 * Base class for the Robolectric tests of LandingActivity: it starts the activity with a chosen
 * agency, runs the paused main looper so posted work and network callbacks finish, and offers
 * small helpers that click views, read text, dialogs and started intents, and fetch portal data
 * over plain HTTP. A typical test calls open(name), which fetches the agency with agency and
 * request, stores it through ConstantData, then builds the activity in start and has waitFor idle
 * the looper until the agency list fills. Web view loads are kept by the RecordingWebView shadow,
 * so tests can check every URL and not only the last.
 */
package com.syronix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.common.ConstantData;
import com.syronix.service.Agency;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server (started by Maven): what the job
 * tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * Base address of the map page; tests append a query, for example "?enterpriseID=4" when no
     * agency is chosen or "?clientID=101" for a chosen one.
     */
    static final String MAP = "http://map.transitportal.example/";
    /**
     * JUnit builds a new test instance per test method, so this holds the application of the
     * current Robolectric run.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Keeps every URL a web view loads (Robolectric's keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Grows in load order for one web view, javascript: URLs included, and is never cleared.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recording before delegating keeps the last entry here equal to the URL the
            // superclass reports as last loaded.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    static List<String> loaded(WebView webView) {
        // The cast succeeds only when RecordingWebView is the shadow installed for WebView in this
        // run.
        return ((RecordingWebView) Shadow.extract(webView)).loaded;
    }

    static String lastLoaded(WebView webView) {
        // Comes from Robolectric's own shadow, so it also reflects javascript: calls made through
        // loadUrl.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Lets time pass on the main looper, as it does while a user waits, until the app's
     * background work (network included) shows.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, 20 seconds, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass first moves looper time on by 50 ms so delayed tasks run, then sleeps 50
            // ms of real time so background threads can post their results; fail throws, which
            // ends the loop on timeout.
            idleFor(50);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static <T> T call(Callable<T> request) {
        try {
            return request.call();
        } catch (Exception e) {
            // Wrapping any checked exception lets test lambdas use this without declaring throws,
            // and the failure still shows the cause.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs only tasks already due; the looper clock does not move, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        // Idling after the click lets work the click handler posted run before the test asserts.
        idle();
    }

    /** Draws frames, so that animations driven by drawing (the drawer's) go on. */
    static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the window must already be laid out: a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames, each after 50 ms of looper time, cover 1.5 s of simulated time.
        for (int i = 0; i < 30; i++) {
            idleFor(50);
            decor.draw(new Canvas(bitmap));
        }
    }

    static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    static List<String> sideMenu(LandingActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.mDrawerList.getAdapter().getCount(); i++) {
            // Rows are built fresh through the adapter with no view to reuse, so this reads the
            // adapter's data and not what the list currently shows.
            View row = activity.mDrawerList.getAdapter().getView(i, null, activity.mDrawerList);
            names.add(text(row.findViewById(R.id.tvTitle)));
        }
        return names;
    }

    static void clickSideMenu(LandingActivity activity, String name) {
        // The name must be one that sideMenu returns; otherwise indexOf gives -1 and that is
        // passed to the adapter as the position.
        int position = sideMenu(activity).indexOf(name);
        activity.mDrawerLayout.openDrawer(Gravity.END, false);
        // The click goes to layBack on a freshly built row, not on the row visible in the list.
        click(activity.mDrawerList.getAdapter().getView(position, null, activity.mDrawerList).findViewById(R.id.layBack));
    }

    /** The next activity the app started, past the permission requests. */
    Intent nextStarted() {
        // Each call takes intents off the application's queue; null means nothing more was
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Permission requests come out of this queue as ACTION_REQUEST_PERMISSIONS intents and are
        // skipped, so callers see the first real screen or browser intent.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    static AlertDialog latestAlert() {
        // Null when no AlertDialog has been shown in this run.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The agency as the portal lists it. */
    static Agency agency(String name) throws Exception {
        // A plain GET with no SOAPAction header or body; the response is a JSON array read as a
        // list of Agency.
        List<Agency> agencies = new Gson().fromJson(
                request("GET", "http://www.admin.transitportal.example/api/Enterprises/GetEnterpriseClients?enterpriseId=4", null, null),
                new TypeToken<List<Agency>>() {
                }.getType());
        // First exact, case-sensitive name match wins; no match ends the test with an
        // AssertionError.
        for (Agency agency : agencies) {
            if (agency.getName().equals(name)) {
                return agency;
            }
        }
        throw new AssertionError("no agency " + name);
    }

    /** Starts the app with that agency chosen and waits until the portal has listed the agencies. */
    LandingActivity open(String agencyName) throws Exception {
        // The agency is saved before the activity is built, so its creation already sees the
        // selection.
        ConstantData.setSelectedAgency(app, agency(agencyName));
        return start();
    }

    LandingActivity start() throws Exception {
        // setup drives the activity through create, start and resume until it is visible.
        final LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The agency list fills asynchronously after a network reply, so the activity is returned
        // only once it is non-empty.
        waitFor("the agency list", () -> !activity.agencyList.isEmpty());
        return activity;
    }

    static String request(String method, String url, String soapAction, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (soapAction != null) {
            connection.setRequestProperty("SOAPAction", soapAction);
        }
        if (body != null) {
            // Output has to be enabled before getOutputStream is called; requests without a body
            // never open it.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For an error status HttpURLConnection throws IOException here, so the caller's test
        // fails with that exception.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The whole response is buffered and decoded as UTF-8, the same charset used for the
            // request body.
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
