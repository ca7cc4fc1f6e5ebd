/*
 * Drives MainActivity under Robolectric, for tests and for a run by hand. start picks the launcher
 * or a VIEW intent, runs the activity through setup and then drains the main looper, so work
 * posted during startup is done before callers look at views. click drains the looper the same way
 * after each tap.
 */
package com.dorsavia.kwai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsavia.kwai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (its name keeps it out of the default run): starts the app as a device
 * does, or with -Durl=... as a shared link, and prints what the screen shows. Tests start it here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static MainActivity start(String sharedLink) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (sharedLink != null) {
            // A link replaces the launcher intent, and setPackage keeps this VIEW intent aimed at
            // this app.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedLink)).setPackage(app.getPackageName());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, including ones that earlier tasks post while
        // it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void start() {
        // An unset url property and an empty one both mean a plain launch.
        String url = System.getProperty("url", "");
        MainActivity activity = start(url.isEmpty() ? null : url);
        print(activity.getWindow().getDecorView());
        System.out.println("browser page: " + shadowOf(activity.bookmarkFragment.page).getLastLoadedUrl());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Only app resource ids pass, such as 0x7f0a0012. Framework ids (0x01...) and NO_ID (-1)
        // are skipped.
        if (view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        // The instanceof test ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
