/*
 * Robolectric tests that drive the app from its start screen to check three rules. Loading a
 * damaged or non-project file must show the generic error toast and leave the document empty. The
 * undo history must keep only as many steps as the settings seek bar allows. Extracting a
 * selection must move its pixels into a new layer, behind the premium gate. zip() builds archives
 * from name and content pairs and load() feeds a file through the Load project picker. The other
 * helpers (png, addPicture, quadrants, canvas, menu, ids) are the static imports from
 * EditorLayersTest.
 */
package com.oblazo.multilayerphoto.view;

import static com.oblazo.multilayerphoto.view.EditorLayersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.SeekBar;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.layers.AppState;
import app.layers2.ProjectFile;
import app.layers2.Layer;
import app.layers2.LayerDocument;

/** The rules the editor's jobs rest on: the project codec's refusals, the history limit, extraction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

    /** Start screen -> Load project -> the picker returns this file. */
    static MainActivity load(File file) {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Load project");
        // Answers the picker that the click started with RESULT_OK and a file Uri, so the app
        // reads the file as if the user had chosen it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.settle();
        return main;
    }

    /**
     * Arguments alternate entry name and entry content, so zip("layer0", "x") gives one entry
     * named layer0 holding the byte of "x"; an odd count throws at entries[i + 1].
     */
    static File zip(String... entries) throws Exception {
        File f = File.createTempFile("project", ".multilayerphoto");
        // Try-with-resources closes the stream, which writes the archive's central directory; the
        // file is only a readable zip after that.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes());
            }
        }
        return f;
    }

    @Test
    public void truncatedOrForeignProjectIsRefusedWithTheGenericError() throws Exception {
        AppDriver.launchPastIntro();
        LayerDocument doc = new LayerDocument();
        Layer bg = new Layer();
        bg.thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        doc.addLayer(0, bg);
        // ProjectFile.save takes only a path, so the document it writes is the one set on AppState
        // here.
        AppState.document = doc;
        bg.saveThumbnail();
        File good = File.createTempFile("project", ".multilayerphoto");
        assertTrue(ProjectFile.save(good.getPath()));

        byte[] bytes = Files.readAllBytes(good.toPath());
        File truncated = File.createTempFile("project", ".multilayerphoto");
        // Dropping the last 30 bytes cuts off the end of the archive, where a zip keeps its
        // directory.
        Files.write(truncated.toPath(), Arrays.copyOf(bytes, bytes.length - 30));
        // A real PNG picture, which is not a project archive.
        File foreign = png(8, 8, 0xFF00FF00);
        // This archive has the document but no layer entry, and the next one has a layer entry but
        // no document.json.
        File noPicture = zip("document.json", doc.toJson());
        File noDocument = zip("layer0", "x");
        for (File bad : new File[] {truncated, foreign, noPicture, noDocument}) {
            MainActivity main = load(bad);
            assertEquals(main.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
            // No started activity means the editor was never opened for the refused file.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(0, AppState.document.getLayerCount());
            // Clearing the toasts stops the next file's check from passing on this file's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void historyKeepsTheNumberOfStepsSetInSettings() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.click(main, R.id.llSettings);
        SettingsScreen settings = AppDriver.next(main, SettingsScreen.class);
        ((SeekBar) settings.findViewById(R.id.sbSettingsMaxHistorySteps)).setProgress(3);

        // The limit of 3 is set before the project exists, so it applies to every step recorded
        // below.
        MainEditScreen ed = addPicture(AppDriver.blankProject(), quadrants(128, 64));
        // Start, picture, flip, lock, unlock, flip back: only the last three steps are kept.
        AppDriver.click(ed, R.id.mItemFlipH);
        AppDriver.click(ed, R.id.ivLayerLock);
        AppDriver.click(ed, R.id.ivLayerLock);
        AppDriver.click(ed, R.id.mItemFlipH);
        assertEquals(RED, canvas(ed).getPixel(100, 350));

        // The first flip's snapshot fell out of the history and became the layer's backup copy.
        menu(ed, R.id.action_history_undo);
        // One undo reverts the last flip, so the sampled point turns back to green.
        assertEquals(GREEN, canvas(ed).getPixel(100, 350));
        menu(ed, R.id.action_history_undo);
        // The second undo reverts the unlock, so the layer is locked again and the picture is
        // still flipped.
        assertTrue(AppState.document.getCurrentLayer().locked);
        assertEquals(GREEN, canvas(ed).getPixel(100, 350));
        // Three kept states allow exactly two undos, after which the undo item is disabled.
        assertFalse(ed.menu.findItem(R.id.action_history_undo).isEnabled());
    }

    @Test
    public void extractingTheSelectionMovesItsPixelsToTheCopy() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        AppDriver.click(ed, R.id.mainEditTabSelection);
        AppDriver.click(ed, R.id.mItemSelectAll);
        AppDriver.click(ed, R.id.mainEditTabLayer);
        menu(ed, R.id.action_extract_selection);
        // The free user meets the premium offer first; unlocking lets the extraction run.
        AppDriver.assertPremiumOffer();
        AppDriver.unlock();
        // The copy gets id 2 and goes on top of the two existing layers.
        assertEquals("[2, 1, 0]", ids());
        assertEquals(RED, AppState.document.getLayer(0).thumbnail.getPixel(64, 32));
        // The pixel is now fully transparent in the source layer, because extraction moved it
        // rather than copying it.
        assertEquals(0, AppState.document.getLayer(1).thumbnail.getPixel(64, 32));
    }
}
