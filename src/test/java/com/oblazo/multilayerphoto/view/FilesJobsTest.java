/*
 * Drives the file manager screen under Robolectric against real files created under the public
 * Pictures and DCIM directories before the app is launched. The static helpers open the screen
 * from the start screen, read the names of the rows the list has laid out, find one row, filter
 * the list through its dialog and delete through a Yes/No dialog. FinishJobsTest reuses
 * openFileManager and rows. The shared AppState carries the last folder and the document's layer
 * count from screen to screen, so a test sets lastPictureDir before it opens the screen.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.layers.AppState;

/** Job F1: the file manager from the start screen, on this device's folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesJobsTest {

    /**
     * Clicks the start screen's button by its text and returns the activity that the click
     * started, cast to the file manager.
     */
    static FileManagerScreen openFileManager(MainActivity main) {
        AppDriver.clickText(main, "Select picture (file manager)");
        return AppDriver.next(main, FileManagerScreen.class);
    }

    /** The names the list shows, top to bottom. */
    static List<String> rows(FileManagerScreen fm) {
        // A ListView only has child views for rows it has laid out, so without this layout pass
        // the loop below could count nothing; only attached rows are read, so a list taller than
        // the screen would come back cut short.
        AppDriver.layout(fm);
        ListView list = fm.findViewById(R.id.lvList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        return names;
    }

    /**
     * Calls rows() for the index, which also lays the list out; a name that is not listed gives
     * index -1, and ViewGroup.getChildAt returns null for it.
     */
    static View row(FileManagerScreen fm, String name) {
        ListView list = fm.findViewById(R.id.lvList);
        return list.getChildAt(rows(fm).indexOf(name));
    }

    /**
     * Types the text into the filter dialog's etText and confirms with OK; an empty text brings
     * every row back, as the F1 test shows.
     */
    static void filter(FileManagerScreen fm, String text) {
        AppDriver.click(fm, R.id.ivFilterList);
        ((TextView) AppDriver.dialog().findViewById(R.id.etText)).setText(text);
        AppDriver.clickInDialog("OK");
    }

    static void delete(FileManagerScreen fm, String name, String answer) {
        row(fm, name).findViewById(R.id.ivDeleteIcon).performClick();
        // Settling lets the confirmation dialog appear before the answer ("Yes" or "No") is
        // clicked in it.
        AppDriver.settle();
        AppDriver.clickInDialog(answer);
    }

    /** Going up from a folder outside the app's own ends at the file system's root, which has no way further up. */
    @Test
    public void upToTheRootFolder() {
        MainActivity main = AppDriver.launchPastIntro();
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        camera.mkdirs();
        // With this folder remembered, the file manager opens in DCIM instead of the app's own
        // picture folder.
        AppState.lastPictureDir = camera.getPath(); // stored by an earlier session
        FileManagerScreen fm = openFileManager(main);
        // The walk up is capped at 30 clicks, so a "<--" row that never goes away ends in a failed
        // assertion instead of an endless loop; rows() lays the list out again after every click.
        for (int i = 0; i < 30 && rows(fm).contains("<--"); i++)
            AppDriver.clickText(fm, "<--");
        assertEquals("/", ((TextView) fm.findViewById(R.id.tvDirectoryName)).getText().toString());
        assertFalse(rows(fm).contains("<--"));
    }

    @Test
    public void f1_browseSortFilterDeleteAndOpenAPicture() throws Exception {
        // Builds two PNGs whose names differ in case, a JPG inside the subfolder trip, a text file
        // and an empty folder; the text file must not be listed.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppState.picturesFolder);
        AppDriver.writePng(new File(pictures, "apple.png"), 40, 30, 0xff00ff00);
        AppDriver.writePng(new File(pictures, "Banana.png"), 40, 30, 0xffff0000);
        AppDriver.writePng(new File(new File(pictures, "trip"), "beach.jpg"), 64, 48, 0xff0000ff);
        new File(pictures, "notes.txt").createNewFile();
        new File(pictures, "empty").mkdirs();
        MainActivity main = AppDriver.launchPastIntro();
        FileManagerScreen fm = openFileManager(main);
        assertEquals("Select picture", fm.getTitle().toString());
        // Pictures and folders only, sorted ignoring case; only the empty folder and files can be deleted.
        assertEquals(List.of("apple.png", "Banana.png", "empty", "trip"), rows(fm));
        // Only the empty folder offers a delete icon; the folder with content hides it.
        assertEquals(View.VISIBLE, row(fm, "empty").findViewById(R.id.ivDeleteIcon).getVisibility());
        assertEquals(View.GONE, row(fm, "trip").findViewById(R.id.ivDeleteIcon).getVisibility());

        AppDriver.clickText(fm, "trip");
        // Inside a subfolder the first row is "<--", the way back up.
        assertEquals(List.of("<--", "beach.jpg"), rows(fm));
        assertTrue(((TextView) fm.findViewById(R.id.tvDirectoryName)).getText().toString().endsWith("/trip"));
        AppDriver.clickText(fm, "<--");
        // Back in the picture folder, the same four entries show again.
        assertEquals(4, rows(fm).size());

        // "NAN" matches "Banana.png" only, so the filter ignores case.
        filter(fm, "NAN");
        assertEquals(List.of("Banana.png"), rows(fm));
        delete(fm, "Banana.png", "No");
        assertTrue(new File(pictures, "Banana.png").exists());
        delete(fm, "Banana.png", "Yes");
        assertFalse(new File(pictures, "Banana.png").exists());
        // The filter stays on after the delete, and no other name matches it, so the list is
        // empty.
        assertEquals(List.of(), rows(fm));
        filter(fm, "");
        assertEquals(List.of("apple.png", "empty", "trip"), rows(fm));

        AppDriver.clickText(fm, "trip");
        // The new folder's rows are laid out before clicking, so clickText can find "beach.jpg".
        AppDriver.layout(fm);
        AppDriver.clickText(fm, "beach.jpg");
        PictureLoadRotateCropSaveScreen crop = AppDriver.next(fm, PictureLoadRotateCropSaveScreen.class);
        assertNotNull(crop.cropView.sourceBitmap);
        // (32, 24) is the centre of the 64 by 48 picture, which was written all blue.
        assertEquals(0xff0000ff, crop.cropView.sourceBitmap.getPixel(32, 24));

        MainEditScreen editor = AppDriver.cropOk(crop);
        assertEquals(1, AppState.document.getLayerCount());

        // From the editor a picture is added as a layer; the file manager opens in the last folder.
        shadowOf(editor).clickMenuItem(R.id.action_select_picture_filemanager);
        // The editor's menu item opens the file manager again; it starts in trip, the folder the
        // last picture came from.
        fm = AppDriver.next(editor, FileManagerScreen.class);
        assertEquals(List.of("<--", "beach.jpg"), rows(fm));
        AppDriver.clickText(fm, "<--");
        // Called only for its layout pass, so the row for "apple.png" exists before the click.
        rows(fm);
        AppDriver.clickText(fm, "apple.png");
        crop = AppDriver.next(fm, PictureLoadRotateCropSaveScreen.class);
        AppDriver.cropOk(crop);
        // The second picture is added as a layer on top of the first, making two.
        assertEquals(2, AppState.document.getLayerCount());
    }
}
