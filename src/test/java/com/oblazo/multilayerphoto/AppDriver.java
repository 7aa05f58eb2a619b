package com.oblazo.multilayerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;

import app.packs.ThreadUtils;

/**
 * Test helper that plays the system's part: it lets the main looper and the app's worker thread
 * run, and starts the activities the app asks for, as a phone would.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper and the worker thread until both are quiet. */
    public static void settle() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.getExecutor().execute(latch::countDown);
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(Looper.getMainLooper()).isIdle()) return;
            }
        }
    }

    /** Launches the app as the launcher does and returns the start screen. */
    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return screen;
    }

    /** Taps the visible view that shows this text, as a user would, and lets the app react. */
    public static void clickText(Activity screen, String text) {
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", v);
        v.performClick();
        settle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view with this id, as a user would, and lets the app react. */
    public static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle();
    }
}
