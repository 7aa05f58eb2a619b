/*
 * Exercises sticker, overlay, border, filter and brush packs, some bundled in the app's resources
 * and some from the packs server, which is started once for the class. packs() opens the pack
 * screen from an editor menu item, row() and open() find a row by its name and expand it, cells()
 * counts its grid, and tapCell() taps one cell and returns the editor. The tests compare the new
 * layer's thumbnail with the matching tile cut from the pack's sheet by tile(), and read the
 * newest history title with lastHistory(). A server pack's sheet lands in FileUtils.getPacksDir(),
 * so whether that file exists tells whether the pack is installed.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;
import java.io.File;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.packs.FileUtils;
import packsserver.PacksServer;

/** K1 and K2: sticker, overlay, border and filter packs, bundled and from the packs server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started before any test runs; the uninstall test stops the server and restarts it in a
        // finally block, so later tests still reach it.
        PacksServer.start();
    }

    /** Opens the pack screen from the editor's menu item until the row is listed. */
    static PackManagerScreen packs(MainEditScreen editor, int item, String name) {
        // Makes at most two tries: if the first opening does not list the row yet, it goes back to
        // the editor and opens the screen again. When i is 1 it returns the screen whether the row
        // is there or not, and open() then fails with its "is not listed" message.
        for (int i = 0; ; i++) {
            editor.onOptionsItemSelected(new RoboMenuItem(item));
            AppDriver.settle();
            PackManagerScreen screen = AppDriver.next(editor, PackManagerScreen.class);
            if (row(screen.findViewById(R.id.llList), name) != null || i == 1) return screen;
            screen.onBackPressed();
            editor = AppDriver.next(screen, MainEditScreen.class);
        }
    }

    /**
     * Matches the row's main name exactly and with case; returns null when no row has that name.
     */
    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.loListItemMainName);
            if (name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static View open(ViewGroup list, String name) {
        View row = row(list, name);
        assertNotNull(name + " is not listed", row);
        // Clicking the row's main area expands it to show its cells; for a server pack that is not
        // installed yet, it also starts the download.
        row.findViewById(R.id.loListItemMain).performClick();
        AppDriver.settle();
        return row;
    }

    /** The grid cells the row shows. */
    static int cells(View v) {
        if (v.getId() == R.id.loImage) return 1;
        int n = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += cells(((ViewGroup) v).getChildAt(i));
        return n;
    }

    static MainEditScreen tapCell(PackManagerScreen screen, View row, int r, int c) {
        // The detail area holds one child per grid line; child r is the line, and child c of that
        // line is the cell.
        ViewGroup line = (ViewGroup) ((ViewGroup) row.findViewById(R.id.loListItemDetail)).getChildAt(r);
        line.getChildAt(c).findViewById(R.id.loImage).performClick();
        AppDriver.settle();
        return AppDriver.next(screen, MainEditScreen.class);
    }

    static Bitmap tile(Bitmap sheet, int rows, int cols, int r, int c) {
        // Splits the sheet evenly into the grid. For 3 rows and 4 columns, cell (1, 2) starts at x
        // = 2w and y = h; integer division leaves any leftover pixels at the right and bottom out
        // of every tile.
        int w = sheet.getWidth() / cols, h = sheet.getHeight() / rows;
        return Bitmap.createBitmap(sheet, c * w, r * h, w, h);
    }

    static File sheet50() {
        return new File(FileUtils.getPacksDir(), "pack50b");
    }

    static Bitmap layer() {
        return AppState.document.getCurrentLayer().thumbnail;
    }

    static String lastHistory() throws Exception {
        // Keeps only what follows the first "list": and drops one closing brace at the end, which
        // leaves the history array as long as the list is the JSON object's last member; the last
        // element is the newest entry.
        JSONArray list = new JSONArray(HistoryManager.toJson().replaceAll("^.*?\"list\":", "").replaceAll("}$", ""));
        return list.getJSONObject(list.length() - 1).getString("title");
    }

    @Test
    public void stickerAndOverlayCellsBecomeLayers() throws Exception {
        MainEditScreen editor = AppDriver.blankProject();
        int layers = AppState.document.getLayerCount();

        // a bundled sticker: pack 0, row 1, column 2
        PackManagerScreen screen = packs(editor, R.id.action_add_sticker, "Shapes");
        View shapes = open(screen.findViewById(R.id.llList), "Shapes");
        // "Shapes" shows a 3 by 4 grid, the same layout used to cut its tile below.
        assertEquals(12, cells(shapes));
        editor = tapCell(screen, shapes, 1, 2);
        Bitmap sheet0 = BitmapFactory.decodeResource(editor.getResources(), R.raw.pack0b);
        assertTrue(layer().sameAs(tile(sheet0, 3, 4, 1, 2)));
        assertEquals("Sticker", lastHistory());

        // a sticker of the pack the daily check found on the server: its sheet is downloaded
        screen = packs(editor, R.id.action_add_sticker, "Server squares");
        // An earlier test can leave the pack installed; uninstalling it first makes the next open
        // download the sheet again.
        if (sheet50().exists()) {
            View installed = open(screen.findViewById(R.id.llList), "Server squares");
            installed.findViewById(R.id.loListItemUninstallButton).performClick();
            AppDriver.settle();
        }
        View server = open(screen.findViewById(R.id.llList), "Server squares");
        assertTrue(sheet50().length() > 0);
        // The download ran to completion before the grid appears: a non-empty sheet file and a
        // full progress bar.
        assertEquals(100, ((ProgressBar) server.findViewById(R.id.loListItemDownloadProgress)).getProgress());
        assertEquals(4, cells(server));
        editor = tapCell(screen, server, 0, 1);
        // The expected sheet is read from the server's data folder, relative to the working
        // directory, and cut as a 2 by 2 grid.
        Bitmap sheet50 = BitmapFactory.decodeFile("stubs/packsserver/data/pack50b.png");
        assertTrue(layer().sameAs(tile(sheet50, 2, 2, 0, 1)));

        // a bundled overlay: pack 14, row 1, column 0, scaled to the layer it covers
        screen = packs(editor, R.id.action_add_overlay, "Color washes");
        editor = tapCell(screen, open(screen.findViewById(R.id.llList), "Color washes"), 1, 0);
        Bitmap wash = tile(BitmapFactory.decodeResource(editor.getResources(), R.raw.pack14b), 2, 3, 1, 0);
        int want = wash.getPixel(wash.getWidth() / 2, wash.getHeight() / 2);
        int got = layer().getPixel(layer().getWidth() / 2, layer().getHeight() / 2);
        // The overlay is scaled to the layer, so the pixels do not match exactly; only the
        // centre's green and alpha must lie within 8.
        assertTrue(Math.abs(Color.green(want) - Color.green(got)) < 8 && Math.abs(Color.alpha(want) - Color.alpha(got)) < 8);
        assertEquals("Overlay", lastHistory());
        // Two stickers and one overlay make three new layers.
        assertEquals(layers + 3, AppState.document.getLayerCount());
    }

    @Test
    public void uninstallOffersTheDownloadAgainAndAStoppedServerFailsQuietly() throws Exception {
        PackManagerScreen screen = packs(AppDriver.blankProject(), R.id.action_add_sticker, "Server squares");
        ViewGroup list = screen.findViewById(R.id.llList);
        View server = open(list, "Server squares");
        assertTrue(sheet50().exists());

        server.findViewById(R.id.loListItemUninstallButton).performClick();
        AppDriver.settle();
        assertFalse(sheet50().exists());
        // After the uninstall the sheet file is gone, and the install control stays hidden.
        assertEquals(View.GONE, server.findViewById(R.id.loListItemInstall).getVisibility());
        open(list, "Server squares");
        assertTrue(sheet50().exists());
        assertEquals(4, cells(server));

        server.findViewById(R.id.loListItemUninstallButton).performClick();
        // With the server stopped, reopening the uninstalled pack has to fail its download.
        PacksServer.stop();
        try {
            open(list, "Server squares");
            // the code shows no message: the row keeps its progress bar and offers no grid
            assertFalse(sheet50().exists());
            assertEquals(View.VISIBLE, server.findViewById(R.id.loListItemDownloadProgress).getVisibility());
            assertEquals(View.GONE, server.findViewById(R.id.loListItemUninstallButton).getVisibility());
            assertEquals(0, cells(server));
            // and the app goes on
            assertEquals(12, cells(open(list, "Shapes")));
        } finally {
            // Restarted here even if an assertion failed, because the server is started only once
            // for the whole class.
            PacksServer.start();
        }
    }

    @Test
    public void brushBorderAndFilterPacksFeedTheEditor() throws Exception {
        MainEditScreen editor = AppDriver.blankProject();
        PackManagerScreen screen = packs(editor, R.id.action_add_sticker, "Shapes");
        // A sticker layer is added first, so the border and the filter act on a layer of its own.
        editor = tapCell(screen, open(screen.findViewById(R.id.llList), "Shapes"), 0, 0);

        // a border of the downloaded pack 37 (stretched orange frame)
        AppDriver.click(editor, R.id.mItemBorder);
        ViewGroup selector = editor.findViewById(R.id.loList);
        assertNotNull(row(selector, "Simple frames"));
        // The bundled frames are listed, while the server frames are downloaded when opened, which
        // writes pack37b.
        View frames = open(selector, "Server frames");
        assertTrue(new File(FileUtils.getPacksDir(), "pack37b").length() > 0);
        ((ViewGroup) frames.findViewById(R.id.loListItemDetail)).getChildAt(0).findViewById(R.id.loImage).performClick();
        AppDriver.settle();
        // The border is only applied to the layer by this paste OK.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok_paste));
        AppDriver.settle();
        // The pixel at (1, 1) lies on the frame, which is orange.
        assertEquals(0xFFFF8000, layer().getPixel(1, 1));

        // a filter of the pack only the server's list names: Invert
        AppDriver.click(editor, R.id.mItemFilter);
        // This filter pack is named only in the server's list; its second cell is the one tapped.
        View filters = open(editor.findViewById(R.id.loList), "Server filters");
        ViewGroup cells = filters.findViewById(R.id.loListItemDetail);
        assertTrue(cells.isShown());
        cells.getChildAt(1).findViewById(R.id.loImage).performClick();
        AppDriver.settle();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        AppDriver.settle();
        // Inverting the orange frame: 0xFF - 0xFF = 0x00, 0xFF - 0x80 = 0x7F, 0xFF - 0x00 = 0xFF,
        // which gives 0xFF007FFF.
        assertEquals(0xFF007FFF, layer().getPixel(1, 1));

        // the brush list of painting: 18 brushes from the bundled packs 27 and 28
        AppDriver.click(editor, R.id.mItemPaint);
        // Opening paint fills the brush list with 18 brush views.
        assertEquals(18, ((ViewGroup) editor.findViewById(R.id.llBrushList)).getChildCount());
    }
}
