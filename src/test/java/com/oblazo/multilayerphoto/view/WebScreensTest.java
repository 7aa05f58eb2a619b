/*
 * Opens the templates and textures web screens with a plain launch intent under Robolectric and
 * checks the asset page each one loads, the JavaScript bridge it exposes, and where its back or
 * home action leads. start builds and fully sets up a screen, page checks the loaded URL and
 * returns the asset's HTML, and each test then drives the bridge or the navigation.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.layers.AppState;

/** W1 and W2: the templates and textures pages, started as the system starts an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebScreensTest {
    static <T extends Activity> T start(Class<T> screen) {
        // setup runs the activity through create, start and resume; settling afterwards lets the
        // page load.
        T s = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        AppDriver.settle();
        return s;
    }

    static String page(Activity screen, String asset) throws Exception {
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = screen.getAssets().open(asset)) {
            // The "\A" delimiter matches only at the start of input, so next returns the whole
            // asset as one token; an empty asset would make next throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void templatesPageOpensATemplateInTheEditor() throws Exception {
        TemplatesScreen screen = start(TemplatesScreen.class);
        String html = page(screen, "templates/index.html");
        // The lazy match without DOTALL takes the first path inside the templates array on the
        // same line, captured in group 1.
        Matcher path = Pattern.compile("var templates = \\[.*?path: \"([^\"]+)\"").matcher(html);
        assertTrue(path.find() && html.contains("Android.openTemplate(t.path)"));
        TemplatesJsInterface android = (TemplatesJsInterface) shadowOf((WebView) screen.findViewById(R.id.webView))
                .getJavascriptInterface("Android");
        // the page calls on a WebView thread
        Thread call = new Thread(() -> android.openTemplate(path.group(1)));
        call.start();
        call.join();
        AppDriver.settle();
        AppDriver.next(screen, MainEditScreen.class);
        // The template opened in the editor is expected to produce 3 layers.
        assertEquals(3, AppState.document.getLayerCount());

        TemplatesScreen again = start(TemplatesScreen.class);
        again.onBackPressed();
        // Back from the templates screen returns to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void texturesPageShowsAndLeadsBackToTheEditor() throws Exception {
        TexturesScreen screen = start(TexturesScreen.class);
        assertTrue(page(screen, "textures/index.html").contains("Textures"));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("Android") instanceof TexturesJsInterface);
        // A faked Up (home) item stands in for tapping the action bar arrow.
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertEquals(MainEditScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
