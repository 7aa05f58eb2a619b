package com.oblazo.multilayerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Settles until the condition holds, for work on threads settle() does not see (Volley,
     * Picasso, network): each round lets 20 ms pass, in real time and on the app's clock (delayed
     * posts, animation frames); fails after 20 s.
     */
    public static void settleUntil(String what, java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            settle();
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

    /**
     * Taps the visible view that shows this text where a finger lands: the view itself or, when it
     * takes no clicks, the nearest parent that does (e.g. a list row), and lets the app react.
     */
    public static void tapText(Activity screen, String text) {
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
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

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is showing", d != null && d.isShowing() ? d : null);
        return d;
    }

    /** Taps the view of the showing dialog that shows this text, and lets the app react. */
    public static void clickInDialog(String text) {
        View v = findText(dialog().getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no \"" + text + "\"", v);
        v.performClick();
        settle();
    }

    /** Lays the window out on a 480x800 phone screen, so lists create their rows. */
    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Draws the window once at its present size, as the phone's next frame would (Robolectric never draws). */
    public static android.graphics.Bitmap frame(Activity screen) {
        View root = screen.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        return b;
    }
}
