/*
 * Builds every activity declared in the manifest and inflates every layout file of the app's own
 * resources, failing with the screen's or the layout's name on the first error. Before the screens
 * are built, it prepares the shared state they read: the intro marked as seen, a project with one
 * image layer, and a PNG as the crop screen's source path. The local packs and fonts servers are
 * started first. Each screen is settled, laid out at 480 x 800 and drawn once, so errors raised
 * during layout or drawing also fail the test.
 */
package com.oblazo.multilayerphoto;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblazo.multilayerphoto.view.PictureLoadRotateCropSaveScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.layers.AppState;
import app.layers.LayerOps;

/** Every screen of the manifest sets up its layout, and every layout of the app inflates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellLayoutsTest {

    @Test
    public void everyScreenBindsItsLayoutAndEveryLayoutInflates() throws Exception {
        packsserver.PacksServer.start();
        fontsserver.FontsServer.start();
        AppState.introSeen = true;
        MainActivity main = AppDriver.launch();
        // A project for the editor and finish screens, a picture for the crop screen.
        AppState.resetProject();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        LayerOps.addImage(picture);
        File file = new File(main.getCacheDir(), "picture.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureLoadRotateCropSaveScreen.setSourcePath(file.getPath());

        ActivityInfo[] screens = main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : screens) {
            try {
                // Each screen is built without an intent, so it must cope with no extras; a
                // RuntimeException is rethrown with the activity's name.
                Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
                AppDriver.settle();
                AppDriver.layout(screen);
                AppDriver.frame(screen);
                ViewGroup content = screen.findViewById(android.R.id.content);
                // The content frame's first child is the view that setContentView placed there;
                // null means the screen set no layout.
                assertNotNull(info.name + " set no layout", content.getChildAt(0));
            } catch (RuntimeException e) {
                throw new AssertionError(info.name, e);
            }
        }

        // The app's own layouts (R.layout also holds the libraries' ones).
        for (String name : new File("src/main/res/layout").list()) {
            // The names come from the source folder, read relative to the working directory, so
            // the test runs from the module root; a file name without .xml is its R.layout field
            // name.
            name = name.replace(".xml", "");
            try {
                // A parent is passed with attachToRoot false, so the root's layout parameters
                // resolve as in real use without the view being added.
                LayoutInflater.from(main).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(main), false);
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
