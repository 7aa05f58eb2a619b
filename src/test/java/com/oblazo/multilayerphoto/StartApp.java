/*
 * Runs the app for a person to watch rather than to assert anything. It starts the local packs,
 * fonts and Samba servers and launches the start screen. It then follows each activity the shown
 * screen started, building it from that intent as the new current screen. Every screen left
 * behind, and the last one, is printed and drawn through show. If Samba fails to start, the reason
 * is printed and the run goes on without it.
 */
package com.oblazo.multilayerphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. Launches MainActivity through the manifest's
 * Application, starts each screen the app opens, as the system would, prints the texts of the
 * visible views of each screen shown (the start screen, then the screen on top) and writes a PNG
 * of its window to target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        packsserver.PacksServer.start();
        fontsserver.FontsServer.start();
        try {
            // start may throw IOException; the printed host, name, user and password are what a
            // device needs to reach the share.
            System.out.println("Samba share " + sambaserver.SambaServer.start() + ": add device " + sambaserver.SambaServer.HOST
                    + " (or pick " + sambaserver.SambaServer.HOST_NAME + " in WORKGROUP), user " + sambaserver.SambaServer.user() + ", password " + sambaserver.SambaServer.PASSWORD);
        } catch (java.io.IOException e) {
            System.out.println("Samba not started (ports 445 and 137 need root and must be free): " + e.getMessage());
        }
        Activity shown = AppDriver.launch();
        // Each round takes one started intent from the screen being shown; a screen that starts
        // nothing ends the loop, and further intents from screens already left are never followed.
        for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
            show(shown);
            // The class is looked up from the intent's component name, so only explicit intents
            // can be followed.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(c, next).setup().get();
            AppDriver.settle();
        }
        show(shown);
    }

    /** Prints the texts of this screen and writes a PNG of its window. */
    private static void show(Activity shown) throws Exception {
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (" + shown.getTitle() + ")");
        printTexts(root);
        // The window is laid out at the fixed 480 x 800 size before drawing, since Robolectric
        // neither lays out nor draws a window by itself.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the screen's class, so a screen shown twice overwrites its
        // earlier PNG.
        File png = new File(dir, shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /**
     * Walks the visible views depth first, skipping invisible subtrees whole; Buttons and other
     * TextView subclasses print too, and empty texts are skipped.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
