/*
 * Runs SplashActivity under Robolectric through four startup paths: a first launch, an already
 * registered user, a failed version request and a version reply the app cannot use. The inherited
 * backend field sets what the server side answers in each case.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    /**
     * setupActivity takes the activity through create, start and resume. Idling the main looper
     * then moves the fake clock on by three seconds, so that delayed posts on the main thread run
     * before any check.
     */
    SplashActivity launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstLaunchOffersSkipAndRegisterAfterTheVersionCheck() {
        final SplashActivity splash = launch();
        waitFor(() -> splash.skiplayout.getVisibility() == View.VISIBLE);
        // With the backend's default VersionCode, the check should leave isLatest set to true in
        // the Ver preferences.
        assertTrue(prefs("Ver").getBoolean("isLatest", false));

        click(splash, R.id.skipTxt);
        next(splash, TestMain.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registeredUserLandsOnHome() {
        prefs("Registration").edit().putBoolean("isRegistered", true).commit();
        final SplashActivity splash = launch();
        waitFor(() -> splash.isFinishing());
        next(splash, TestMain.class);
    }

    @Test
    public void failedVersionRequestShowsDialogWhoseConfirmRetries() {
        // With the backend stopped, the version request fails. A new backend is started before
        // confirming so that the retry reaches a server.
        backend.stop();
        final SplashActivity splash = launch();
        SweetAlertDialog dialog = waitForSweet("Sorry...");
        assertEquals("unable to establish internet connection,try again", dialog.getContentText());

        backend = Backend.start();
        confirm(dialog);
        waitFor(() -> splash.skiplayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unusableVersionReplyStillRoutes() {
        // A VersionCode that is not a number must still bring the user to the skip or register
        // choice.
        backend.versionCode = "none";
        final SplashActivity splash = launch();
        waitFor(() -> splash.skiplayout.getVisibility() == View.VISIBLE);
    }
}
