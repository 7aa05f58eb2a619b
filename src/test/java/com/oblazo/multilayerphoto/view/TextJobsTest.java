/*
 * Drives the photo editor through its own screens under Robolectric with native graphics, tapping
 * as a user would, to check text layers and fonts. Static helpers build each step: newText adds a
 * text layer and sets its words, pickFont opens the font picker and taps a cell that fontCell
 * finds, and canvas renders the photo view so that count and red can measure glyph pixels. Results
 * are read back from the shared AppState document and parameters, and from rendered bitmaps. The
 * font tests need the local fonts server running, and a test that stops or reseeds it starts the
 * default server again in a finally block.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.layers.AppState;
import app.layers2.Layer;
import app.packs.FileUtils;

/**
 * Text and fonts (jobs T1-T3), tried from the start as a new user: blank picture, the editor, a
 * text layer, its foot menu, the font picker and the Font Manager against the local fonts server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextJobsTest {
    /**
     * Host folder of real TrueType files that the tests copy into the app's fonts folder, so these
     * tests need it on the machine that runs them.
     */
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");

    /** Adds a text layer, opens its text settings and writes the text. */
    static void newText(MainEditScreen ed, String text) {
        AppDriver.menu(ed, R.id.action_add_text);
        AppDriver.click(ed, R.id.mItemEditText);
        // This click opens the dialog that the next line reads etText from, so the three clicks
        // must come in this order.
        AppDriver.click(ed, R.id.ivWriteText);
        ((EditText) AppDriver.dialog().findViewById(R.id.etText)).setText(text);
        // Confirming the dialog commits the text to the new layer; the layer is only saved to the
        // document when the caller presses action_ok.
        AppDriver.clickInDialog("OK");
    }

    /** The font picker's cell showing this name. */
    static View fontCell(String name) {
        // Only the cells the grid has laid out are searched, not every adapter item, so a font
        // scrolled out of view is not found.
        GridView grid = AppDriver.dialog().findViewById(R.id.gridViewFonts);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // contentEquals compares the shown CharSequence by content, so styled text with the
            // same letters still matches.
            if (name.contentEquals(((TextView) cell.findViewById(R.id.item_text)).getText())) return cell;
        }
        // Null when no laid-out cell shows the name; callers such as pickFont call performClick on
        // the result directly and fail on null.
        return null;
    }

    static void pickFont(MainEditScreen ed, String name) {
        // Needs the text settings bar that newText leaves on screen, since ivSelectFont lives
        // there.
        AppDriver.click(ed, R.id.ivSelectFont);
        fontCell(name).performClick();
        // Settling lets the editor apply the chosen font before the caller draws or reads the
        // layer.
        AppDriver.settle();
    }

    static Bitmap canvas(MainEditScreen ed) {
        // Sized to the laid-out photo view; createBitmap throws on a zero width or height, so the
        // editor must already be measured.
        Bitmap b = Bitmap.createBitmap(ed.photoView.getWidth(), ed.photoView.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws every layer of the view into the bitmap the way the screen would show them, so the
        // assertions can read pixels.
        ed.photoView.draw(new Canvas(b));
        return b;
    }

    /**
     * Walks every pixel row by row and counts those the predicate accepts, so the cost grows with
     * width times height.
     */
    static int count(Bitmap b, java.util.function.IntPredicate colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (colour.test(b.getPixel(x, y))) n++;
        return n;
    }

    static boolean red(int c) {
        // Alpha is ignored and only the RGB channels are tested: 0xffcc2020 has red 204 > 180 and
        // green and blue 32 < 80, so it counts, while 0xff808080 fails on red 128.
        return (c >> 16 & 255) > 180 && (c >> 8 & 255) < 80 && (c & 255) < 80;
    }

    @Test
    public void twoTextLayersShowTheirOwnFontColourAndCurve() {
        MainEditScreen ed = AppDriver.blankProject();
        // first layer: red, font "Dosis", arc bent upwards
        newText(ed, "Hello");
        // The font must be chosen before the colour and curve steps, because pickFont reopens the
        // picker from the same settings bar.
        pickFont(ed, "Dosis");
        AppDriver.click(ed, R.id.flTextColor);
        // The picker call must leave a strongly red colour, because the red predicate later counts
        // these glyphs.
        AppDriver.pickColour(0, 1, 0, true);
        AppDriver.click(ed, R.id.ivCurvedTextOptions);
        AppDriver.click(ed, R.id.ivCurvedTextArc);
        ((SeekBar) ed.findViewById(R.id.sbCurvedTextV)).setProgress(90);
        // action_ok saves the layer, so the current layer and the canvas read below reflect every
        // choice above.
        AppDriver.menu(ed, R.id.action_ok);
        Bitmap one = canvas(ed);
        Layer first = AppState.document.getCurrentLayer();
        assertEquals("Hello", first.text);
        assertEquals("arc", first.textStyle.curvedTextMode);
        // More than 500 red pixels shows the glyphs were drawn with the chosen colour, not just
        // that the text was stored.
        assertTrue("red glyphs on the canvas", count(one, TextJobsTest::red) > 500);

        // second layer: gradient, font "Hand", contour, on the top of a wide circle
        newText(ed, "World");
        pickFont(ed, "Hand");
        AppDriver.click(ed, R.id.flTextGradient);
        // Accepts the gradient dialog as it opens, which the fillMode assertion below expects to
        // be linear_gradient.
        AppDriver.clickInDialog("OK");
        AppDriver.click(ed, R.id.ivTextContour);
        AppDriver.click(ed, R.id.ivCurvedTextOptions);
        AppDriver.click(ed, R.id.ivCurvedTextCircle);
        ((SeekBar) ed.findViewById(R.id.sbCurvedTextV)).setProgress(75);
        AppDriver.menu(ed, R.id.action_ok);
        Bitmap two = canvas(ed);
        Layer second = AppState.document.getCurrentLayer();
        assertEquals("World", second.text);
        assertEquals("circle", second.textStyle.curvedTextMode);
        assertEquals("linear_gradient", second.textStyle.fillMode);
        // The two layers must hold different font ids, which proves each keeps its own font rather
        // than sharing one style.
        assertNotEquals(first.textStyle.fontId, second.textStyle.fontId);
        assertTrue("contour on", second.textStyle.contourMode > 0);
        // Counts pixels that changed between the two renders and are not red in the second, so
        // only the second layer's gradient glyphs are counted.
        int changed = 0;
        for (int y = 0; y < one.getHeight(); y++)
            for (int x = 0; x < one.getWidth(); x++)
                if (one.getPixel(x, y) != two.getPixel(x, y) && !red(two.getPixel(x, y))) changed++;
        assertTrue("the second layer's glyphs are new pixels", changed > 500);
        // Integer maths keeps a 90 percent floor: with 1000 red pixels before, 1000 * 9 / 10 =
        // 900, so more than 900 must remain, leaving room for the new layer to cover a few.
        assertTrue("the first layer still shows whole", count(two, TextJobsTest::red) > count(one, TextJobsTest::red) * 9 / 10);
    }

    @Test
    public void pickerListsBuiltInAndInstalledFontsAndChoosingOneChangesTheLayer() throws Exception {
        MainEditScreen ed = AppDriver.blankProject();
        newText(ed, "Hello");
        // no fonts folder to list (a file has its name): the built-in fonts alone
        File fonts = new File(FileUtils.getFontsDir());
        // File.delete fails on a folder that is not empty, so this also proves the fonts folder
        // starts empty; a plain file with the same name then leaves nothing to list.
        assertTrue(fonts.delete() && fonts.createNewFile());
        AppDriver.click(ed, R.id.ivSelectFont);
        // 35 is the number of built-in fonts alone.
        assertEquals(35, ((GridView) AppDriver.dialog().findViewById(R.id.gridViewFonts)).getAdapter().getCount());
        AppDriver.dialog().cancel();
        // Removes the placeholder file so the real font can be copied in on the next line.
        assertTrue(fonts.delete());
        // a font file the user copied into the fonts folder, as the Font Manager's info page says
        Files.copy(new File(DEJAVU, "DejaVuSerif-Bold.ttf").toPath(), new File(FileUtils.getFontsDir(), "Bold Serif.TTF").toPath());
        // Taken before the picker opens, so the later comparison can only differ because of the
        // newly chosen font.
        Bitmap before = canvas(ed);
        AppDriver.click(ed, R.id.ivSelectFont);
        GridView grid = AppDriver.dialog().findViewById(R.id.gridViewFonts);
        // One extra cell for the one installed file.
        assertEquals(35 + 1, grid.getAdapter().getCount());
        ImageView builtIn = fontCell("Dosis").findViewById(R.id.item_image);
        ImageView installed = fontCell("Bold Serif").findViewById(R.id.item_image);
        assertNotNull("preview drawn", installed.getDrawable());
        Bitmap a = ((android.graphics.drawable.BitmapDrawable) builtIn.getDrawable()).getBitmap();
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) installed.getDrawable()).getBitmap();
        // More than 100 pure white pixels in the installed font's preview shows that glyphs were
        // drawn, not just an empty image.
        assertTrue("previews show glyphs", count(b, c -> c == 0xffffffff) > 100);
        // sameAs compares pixel contents, so two distinct fonts must not give identical previews.
        assertTrue("each font its own preview", !a.sameAs(b));
        fontCell("Bold Serif").performClick();
        AppDriver.settle();
        assertTrue("the canvas shows the new font", !before.sameAs(canvas(ed)));
        AppDriver.menu(ed, R.id.action_ok);
        Layer layer = AppState.document.getCurrentLayer();
        // An installed font has no built-in id: fontId is -1 and the file name, with its original
        // extension, identifies it.
        assertEquals(-1, layer.textStyle.fontId);
        assertEquals("Bold Serif.TTF", layer.textStyle.fontFilename);
    }

    @Test
    public void fontManagerSearchesDownloadsDeletesAndThePickerOffersTheFamily() throws Exception {
        fontsserver.FontsServer.start();
        MainEditScreen ed = AppDriver.blankProject();
        newText(ed, "Hello");
        AppDriver.click(ed, R.id.ivSelectFont);
        // The picker dialog stays open behind the Font Manager, which matters when the result
        // comes back at the end of this test.
        AppDriver.clickInDialog("Manage fonts...");
        FontManager fm = AppDriver.next(ed, FontManager.class);
        AppDriver.settleUntil("the catalogue", () -> fm.fontList != null && fm.fontList.size() == 6);
        // The info text must show where users copy font files by hand.
        assertTrue(((TextView) fm.findViewById(R.id.tvInfo)).getText().toString().contains(FileUtils.getFontsDir()));

        fm.searchField.setText("mono");
        // The search runs from the keyboard's search action, without the search icon.
        fm.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        assertEquals(1, fm.fontList.size());
        // A layout pass is needed before the RecyclerView has child rows to read.
        AppDriver.layout(fm);
        RecyclerView list = fm.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        assertEquals("DejaVu Sans Mono", ((TextView) row.findViewById(R.id.tvText)).getText().toString());
        // The family image loads asynchronously, so the test waits for it rather than checking at
        // once.
        AppDriver.settleUntil("the family image", () -> ((ImageView) row.findViewById(R.id.ivImage)).getDrawable() != null);
        row.findViewById(R.id.ivInfo).performClick();
        Intent page = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The info page URL is FONTS_URL, then "/fonts/", then the family's URL name.
        assertEquals(FontManager.FONTS_URL + "/fonts/dejavu-sans-mono", page.getDataString());

        row.findViewById(R.id.ivDownload).performClick();
        File fonts = new File(FileUtils.getFontsDir());
        // The DejaVu Sans Mono family is expected to arrive as four files.
        AppDriver.settleUntil("the family's files", () -> fonts.list().length == 4);
        assertTrue(new File(fonts, "DejaVuSansMono.ttf").isFile());
        AppDriver.layout(fm);
        ListView installed = fm.findViewById(R.id.lvFontsToUninstall);
        assertEquals(4, installed.getCount());
        // The test expects the first row to be the -Bold file; by plain character order '-' (45)
        // sorts before '.' (46), so DejaVuSansMono-Bold.ttf comes before DejaVuSansMono.ttf.
        installed.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertFalse(new File(fonts, "DejaVuSansMono-Bold.ttf").exists());
        // Deleting updates the list at once: 4 rows become 3.
        assertEquals(3, installed.getCount());

        fontsserver.FontsServer.stop();
        try {
            // With the server stopped, downloading again must fail and show the generic error
            // toast instead of crashing.
            row.findViewById(R.id.ivDownload).performClick();
            AppDriver.settleUntil("the error message", () -> fm.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts the server even when an assertion above fails, so later tests still find
            // it.
            fontsserver.FontsServer.start();
        }

        fm.onBackPressed();
        assertTrue(fm.isFinishing());
        // Robolectric does not send the finished activity's result back by itself, so the editor
        // is handed RESULT_OK here, as if it had returned.
        shadowOf(ed).receiveResult(new Intent(ed, FontManager.class), Activity.RESULT_OK, null);
        AppDriver.settle();
        // 35 built-in fonts plus the 3 files left after one of the 4 was deleted.
        assertEquals(35 + 3, ((GridView) AppDriver.dialog().findViewById(R.id.gridViewFonts)).getAdapter().getCount());
        // The cell shows the file name without its extension.
        fontCell("DejaVuSansMono").performClick();
        AppDriver.settle();
        assertEquals("DejaVuSansMono.ttf", AppState.getParams().getString("text_font_filename"));
    }

    /** Drags the list up by one screen, as a finger does. */
    static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        // Touch starts at y 500, then moves up in 50 pixel steps to y 50, one step per 50 ms (y
        // 450 at t+50 up to y 50 at t+450), and lifts at t+500.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int y = 450; y >= 50; y -= 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 50, 0));
        // Settling lets the list scroll and lets any page it asks for load.
        AppDriver.settle();
    }

    @Test
    public void catalogueFiltersPagesAndAddsAFontFile() throws Exception {
        // a catalogue of 70 families, even ones "Serif"
        File folder = Files.createTempDirectory("fonts").toFile();
        StringBuilder catalogue = new StringBuilder("[");
        for (int i = 0; i < 70; i++)
            catalogue.append(i == 0 ? "" : ",").append(String.format("{\"family_name\": \"Family %02d\", \"family_urlname\": \"family-%02d\", "
                    + "\"classification\": \"%s\", \"files\": [\"DejaVuSerif.ttf\"]}", i, i, i % 2 == 0 ? "Serif" : "Sans Serif"));
        Files.write(new File(folder, "catalogue.json").toPath(), catalogue.append("]").toString().getBytes());
        fontsserver.FontsServer.start(folder);
        try {
            AppDriver.launch();
            // Started directly, without the editor, so the catalogue is read from the seeded
            // folder.
            FontManager fm = org.robolectric.Robolectric.buildActivity(FontManager.class).setup().get();
            // The first page holds 30 families.
            AppDriver.settleUntil("the first page", () -> fm.fontList != null && fm.fontList.size() == 30);
            AppDriver.layout(fm);
            RecyclerView list = fm.findViewById(R.id.recyclerView);
            // At most 20 drags; pages grow 30, 60, then 70, so the loop stops once the whole
            // catalogue is loaded.
            for (int i = 0; i < 20 && fm.fontList.size() < 70; i++) drag(list);
            assertEquals("pages of 30 up to the end", 70, fm.fontList.size());
            drag(list);
            // A further drag past the end loads nothing more.
            assertEquals(70, fm.fontList.size());

            android.widget.Spinner classes = fm.findViewById(R.id.spinClassification);
            assertEquals(3, classes.getCount());
            // Position 1 is expected to be the "Serif" classification, as the next assertion
            // checks.
            classes.setSelection(1);
            AppDriver.layout(fm);
            AppDriver.settle();
            assertEquals("Serif", fm.classificationFilter);
            fm.searchField.setText("family 1");
            fm.findViewById(R.id.ivSearch).performClick();
            AppDriver.settle();
            // Among even families, "family 1" matches 10, 12, 14, 16 and 18, which is 5; the
            // lower-case query shows matching ignores case, and 5 rather than 10 shows that "Sans
            // Serif" is not taken for "Serif".
            assertEquals(5, fm.fontList.size());
            fm.findViewById(R.id.ivClearText).performClick();
            assertEquals("", fm.searchField.getText().toString());

            // a font file from the device, through the document picker
            File picked = new File(folder, "My Font.ttf");
            Files.copy(new File(DEJAVU, "DejaVuSans.ttf").toPath(), picked.toPath());
            fm.findViewById(R.id.btnAddFont).performClick();
            Intent open = shadowOf(fm).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
            // The document picker result is faked with a file URI pointing at the copied font.
            shadowOf(fm).receiveResult(open, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
            AppDriver.settle();
            // The font is stored in the fonts folder under its own file name.
            assertTrue(new File(FileUtils.getFontsDir(), "My Font.ttf").isFile());
            assertEquals(1, ((ListView) fm.findViewById(R.id.lvFontsToUninstall)).getCount());
        } finally {
            // Restarts the default server without the seeded folder, so later tests see the usual
            // catalogue.
            fontsserver.FontsServer.start();
        }
    }
}
