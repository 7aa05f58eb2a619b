/*
 * Drives the app under Robolectric the way a phone and its user would. settle and settleUntil run
 * queued work until it is quiet, launch and next build the activities the app starts, and the
 * click, tap and menu helpers find views and press them. Every action ends with settle, so a test
 * can check the screen straight after calling it. The flow helpers chain these steps in order
 * (launchPastIntro, answerGallery, cropOk) and depend on Robolectric keeping each started intent
 * until next takes it. The picture helpers write the PNG files and bitmaps that such flows feed
 * the app.
 */
package com.oblazo.multilayerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.oblazo.multilayerphoto.view.AboutScreen;
import com.oblazo.multilayerphoto.view.MainEditScreen;
import com.oblazo.multilayerphoto.view.PictureLoadRotateCropSaveScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
        // At most 200 rounds; if work keeps arriving, the loop ends without failing and the caller
        // carries on with whatever has run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A no-op is queued on the app's executor and awaited for up to 60 s; once it runs,
            // tasks queued before it have had their turn, provided the executor takes tasks in
            // order.
            CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.getExecutor().execute(latch::countDown);
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idleness is checked twice because worker tasks may have posted results to the main
            // thread while the latch waited; only when one more idle pass leaves nothing queued is
            // everything quiet.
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
        // The condition is tested before any wait, so one that already holds returns at once; the
        // 20 s deadline is measured in wall-clock time.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Robolectric's main-looper clock only moves when told, so each round advances it 20
            // ms to release delayed posts, alongside the real sleep that gives outside threads
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            settle();
        }
    }

    /** Launches the app as the launcher does and returns the start screen. */
    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume to visible, as a launch
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent removes it, so a second call for the same screen sees an older start
        // or none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built with the very intent the app sent, so its extras and data reach the
        // new screen.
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

    /** The visible view under v that shows this text, or null. */
    public static View findText(View v, String text) {
        // An invisible or gone view hides its whole subtree, so text inside it is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled text matches the plain string too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth first in child order, so when several views match, the first
                // one in that order wins.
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
        // The assertion gets null both when no dialog was ever shown and when the last one has
        // been dismissed.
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
        // Exact sizes of 480 by 800 give lists real bounds, so that layout can create the rows
        // they show.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Draws the window once at its present size, as the phone's next frame would (Robolectric never draws). */
    public static android.graphics.Bitmap frame(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window not yet laid out still gets a 1
        // x 1 bitmap.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** Lays the dialog out on the 480 px wide phone screen, as showing it there would. */
    public static View layout(Dialog d) {
        View root = d.getWindow().getDecorView();
        // The width is fixed at 480 but the height is only capped at 800, so the dialog takes its
        // content's own height, which then sets its layout bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        settle();
        return root;
    }

    /** Taps the action-bar item once the screen has drawn its last frame, and lets the app react. */
    public static void menu(Activity screen, int id) {
        // One draw happens first, so anything the screen does while drawing has run before the
        // item is tapped.
        frame(screen);
        shadowOf(screen).clickMenuItem(id);
        settle();
    }

    /** Launches the app as a new user does: on the first launch they agree to the intro. Returns the start screen. */
    public static MainActivity launchPastIntro() {
        MainActivity main = launch();
        // Peeking leaves the intent in place so that next can still take it; an intent without a
        // component counts as no intro.
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(AboutScreen.class.getName())) {
            AboutScreen about = next(main, AboutScreen.class);
            click(about, R.id.iAgreeBtn);
            // After the user agrees, the intro starts the start screen afresh, and that new screen
            // replaces main.
            main = next(about, MainActivity.class);
        }
        return main;
    }

    /** Answers the gallery that {@code from} opened with this picture, as the gallery app does; returns the crop screen. */
    public static PictureLoadRotateCropSaveScreen answerGallery(Activity from, Uri picture) {
        // Robolectric records a start for result twice: in the for-result list and among plain
        // starts. The plain copy is dropped next, so the later next() finds the crop screen
        // instead of the gallery intent.
        ShadowActivity.IntentForResult gallery = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(from.getClass().getSimpleName() + " opened no gallery", gallery);
        shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picture is delivered as the result of that same request, with RESULT_OK and the URI
        // as data, which is what makes the start screen open the crop screen.
        shadowOf(from).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        return next(from, PictureLoadRotateCropSaveScreen.class);
    }

    /** Taps OK on the crop screen once it has drawn its last frame; returns the editor it opens. */
    public static MainEditScreen cropOk(PictureLoadRotateCropSaveScreen crop) {
        menu(crop, R.id.action_ok);
        return next(crop, MainEditScreen.class);
    }

    /** Start screen -> Blank picture -> crop OK: the editor with a new blank project. */
    public static MainEditScreen blankProject() {
        MainActivity main = launchPastIntro();
        clickText(main, "Blank picture");
        return cropOk(next(main, PictureLoadRotateCropSaveScreen.class));
    }

    /** Start screen -> Select picture -> the gallery answers with this picture -> crop OK: the editor. */
    public static MainEditScreen pictureProject(Bitmap picture) {
        MainActivity main = launchPastIntro();
        clickText(main, "Select picture");
        // The picture is written into the app's cache folder and reaches the app as a file URI.
        File file = writePng(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png"));
        return cropOk(answerGallery(main, Uri.fromFile(file)));
    }

    /** Writes the picture as a PNG file, making its folder; returns the file. */
    public static File writePng(Bitmap picture, File file) {
        // The folder is made first because FileOutputStream does not create parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An IOException becomes an AssertionError so that tests need not declare it.
            throw new AssertionError(e);
        }
        return file;
    }

    /** Writes a w x h PNG of one colour; returns the file. */
    public static File writePng(File file, int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return writePng(b, file);
    }

    /** A w x h picture in quadrants: red | green over blue | yellow. */
    public static Bitmap quadrants(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // Integer maths: i % 2 picks the column and i / 2 the row, each half the size. For w =
            // 5, green (i = 1) spans x from 5 / 2 = 2 to 2 * 5 / 2 = 5, so an odd width gives the
            // right half the extra column.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        return b;
    }

    /**
     * In the showing AmbilWarna colour dialog, touches the hue bar at this fraction of its height
     * (0 = red, 1/3 = blue, 2/3 = green) and the saturation/brightness square at these fractions of
     * its width and height (1, 0 = full colour; any, 1 = black), then taps OK or Cancel.
     */
    public static void pickColour(double hue, double sat, double dark, boolean ok) {
        Dialog d = dialog();
        // The dialog is laid out first so the hue bar and the square have sizes; left unlaid, they
        // are 0 high and every fraction maps to 0.
        View root = layout(d);
        View hueBar = root.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View square = root.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN is sent to each view, at x = 1 on the hue bar and at the given fractions
        // on the square; no move or up event follows.
        hueBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, (float) (hue * hueBar.getHeight()), 0));
        // With sat 1 and dark 0, the touch lands at the square's top-right corner, the full colour
        // in the fractions above.
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (float) (sat * square.getWidth()), (float) (dark * square.getHeight()), 0));
        ((AlertDialog) d).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /**
     * Begins behind the premium gate that the user met last (see assertPremiumOffer), the user
     * staying free: runs what that gate unlocks, and lets the app react.
     */
    public static void unlock() {
        // last is null until some PremiumGate has been made, and each new gate replaces it, so
        // this always acts on the gate met most recently.
        ShadowPremiumGate.last.gate.onUnlocked();
        settle();
    }

    /** A free user meets the premium offer: the product chooser, titled with the app's name. Closes it. */
    public static void assertPremiumOffer() {
        Dialog offer = dialog();
        // The title is read from the dialog's R.id.dialogTitle view; if the offer has no such
        // view, the cast's target is null and this line throws.
        assertEquals(offer.getContext().getString(R.string.app_name),
                ((TextView) offer.findViewById(R.id.dialogTitle)).getText().toString());
        // The offer is dismissed so that the next dialog() call does not find it still showing.
        offer.dismiss();
        settle();
    }
}
