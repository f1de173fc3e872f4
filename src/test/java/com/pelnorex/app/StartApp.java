/*
 * Boots the app from its launcher intent under Robolectric with a live backend. For each started
 * activity it opens, it keeps following the screens that open next. It then prints the visible
 * text of the final screen and of any dialog that is still showing.
 */
package com.pelnorex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnorex.backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would: the manifest's MAIN/LAUNCHER activity, with the backend
 * stand-in running, then prints what the screen it lands on shows. Run by the README's start
 * command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        // A hundred rounds of 100 ms looper time give ten seconds of fake clock. The real 30 ms
        // sleep in each round gives background threads time to deliver replies before the next
        // poll.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            // Only the latest opened screen is polled, and each intent it starts becomes the new
            // screen. The previous activity is left as it was.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            }
        }
        System.out.println("==== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // The latest dialog may already have been dismissed, which is why isShowing is checked
        // before printing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("==== dialog");
            print(dialog.getWindow().getDecorView());
        }
        backend.stop();
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, and asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first walk of the view tree. A view that is not VISIBLE skips its whole subtree, and
     * any TextView with text is printed, which includes buttons and edit fields.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
