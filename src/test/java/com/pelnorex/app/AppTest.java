/*
 * Base class for the Robolectric tests: each test gets a newly started backend and has Common's
 * static fields reset, because those statics outlive a single test in the same JVM. The helpers
 * drive the UI from the test thread. Replies arrive on HTTP threads and are posted to the main
 * looper, so waitFor, confirm and click idle that looper before any checks run.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.backend.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up: a fresh backend stand-in and a clean Common for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;

    @Before
    public void startBackend() {
        // Paired with stopBackend below, so each test runs with its own backend started.
        backend = Backend.start();
        Common.addressList = null;
        Common.cartList = null;
        Common.result = "";
        Common.restaurantID = "";
        Common.countCart = 0;
        Common.isfromSplash = false;
        Common.Latitude = 0;
        Common.Longitude = 0;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Deadline of 15 seconds. The condition is checked after each idle and before the deadline
        // test, so a condition met on the last pass still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives the HTTP threads time to deliver before the looper is
                // idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static SweetAlertDialog sweet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is another kind or has already been dismissed, so callers
        // that read it directly fail on null instead of matching an old dialog.
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
    }

    /** Waits for a SweetAlertDialog with this title and returns it. */
    static SweetAlertDialog waitForSweet(final String title) {
        waitFor(() -> sweet() != null && title.equals(sweet().getTitleText()));
        return sweet();
    }

    static void confirm(SweetAlertDialog dialog) {
        // The confirm button's id comes from the SweetAlert library's own resources.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's reply to a GET of this path. */
    static String get(String path) throws IOException {
        try (InputStream in = new URL(Common.serverURL + path).openStream()) {
            // "\A" matches only the start of input, so next() returns the whole body as one token;
            // an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Asserts that the activity started one of this class, and returns that intent. */
    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call checks the
        // following start. When no activity was started it returns null, and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, the mode the app's own code uses for these files.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }
}
