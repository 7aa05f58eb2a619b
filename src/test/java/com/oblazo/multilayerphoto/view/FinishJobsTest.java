/*
 * Takes a red 300 by 200 picture through the crop screen with the A4 landscape aspect and through
 * the editor to the finish screen, then checks save, save as, share and buy premium as a free
 * user. Every picture that is written or shared is decoded and must be 1200 px wide, red at its
 * centre, and have a light stamp near its bottom right corner. finish() walks to the finish
 * screen, assertSaved checks a file's leading bytes, its EXIF DPI and that stamp, and saveAs opens
 * the file manager in its save mode. FilesJobsTest's helpers are reused to pick the picture.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.layers.AppState;
import app.packs.BitmapUtils;

/** Job F4: the finish screen's save, save as, share and buy-premium, as a free user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishJobsTest {

    /** From the crop screen: A4 landscape (its DPI), OK, then the editor's finish item. */
    static FinishScreen finish(PictureLoadRotateCropSaveScreen crop) {
        // The A4 landscape aspect gives the crop a print resolution, which the test later reads
        // from resolutionDpi and expects in the saved file's EXIF.
        AppDriver.click(crop, R.id.mItemAspectA4H);
        MainEditScreen editor = AppDriver.cropOk(crop);
        AppDriver.menu(editor, R.id.action_finish);
        return AppDriver.next(editor, FinishScreen.class);
    }

    /** The 1200 px wide picture of this colour, with the stamp burnt into its bottom right corner. */
    static void assertWatermarked(InputStream in, int color) throws Exception {
        // The stream is closed here, so callers hand over a stream they opened and do not close it
        // themselves.
        Bitmap b = BitmapFactory.decodeStream(in);
        in.close();
        // The 300 px source comes out 1200 px wide, so the width is set by the finish step, not by
        // the source.
        assertEquals(1200, b.getWidth());
        // (300, 200) lies well away from the stamp. The sum of the channel differences must stay
        // under 24, which tolerates JPEG loss: a decoded (250, 4, 3) against pure red gives 5 + 4
        // + 3 = 12 and passes.
        int p = b.getPixel(300, 200);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 24);
        boolean stamp = false;
        // Scans a 150 by 40 band at the bottom right, every second pixel, for any pixel with all
        // three channels above 128; a plain red picture has none, so such a pixel can only come
        // from the stamp.
        for (int x = b.getWidth() - 150; x < b.getWidth(); x += 2)
            for (int y = b.getHeight() - 40; y < b.getHeight(); y += 2)
                stamp |= Color.red(b.getPixel(x, y)) > 128 && Color.green(b.getPixel(x, y)) > 128 && Color.blue(b.getPixel(x, y)) > 128;
        assertTrue("no watermark", stamp);
    }

    static void assertSaved(File f, String magic, double dpi) throws Exception {
        assertTrue(f + " not saved", f.isFile());
        try (InputStream in = new FileInputStream(f)) {
            // Reads the first two bytes as hex and joins them: 89 50 begins a PNG and ff d8 begins
            // a JPEG. Integer.toHexString drops leading zeros, so a byte below 0x10 adds a single
            // digit.
            assertEquals(magic, Integer.toHexString(in.read()) + Integer.toHexString(in.read()));
        }
        assertEquals(dpi, BitmapUtils.getExifDpi(f.getPath()), 0.01);
        // This second stream is closed by assertWatermarked; the first one is closed by the try
        // block.
        assertWatermarked(new FileInputStream(f), 0xffff0000);
    }

    static FileManagerScreen saveAs(FinishScreen fin) {
        AppDriver.click(fin, R.id.mItemSaveAs);
        FileManagerScreen fm = AppDriver.next(fin, FileManagerScreen.class);
        // The same file manager screen serves picking and saving, and its title tells which mode
        // it is in.
        assertEquals("Save as", fm.getTitle().toString());
        return fm;
    }

    @Test
    public void f4_saveAsPngAndJpgWithDpiAndWatermarkOverwriteAskFirstShareAndBuy() throws Exception {
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppState.picturesFolder);
        AppDriver.writePng(new File(pictures, "red.png"), 300, 200, 0xffff0000);
        FileManagerScreen fm = FilesJobsTest.openFileManager(AppDriver.launchPastIntro());
        FilesJobsTest.rows(fm);
        AppDriver.clickText(fm, "red.png");
        PictureLoadRotateCropSaveScreen crop = AppDriver.next(fm, PictureLoadRotateCropSaveScreen.class);
        FinishScreen fin = finish(crop);
        double dpi = crop.cropView.resolutionDpi;
        // The source has no DPI of its own, so a value above 100 can only come from the A4 choice.
        assertTrue(dpi > 100);

        // Save: an automatic name in the picture folder, as PNG.
        AppDriver.click(fin, R.id.mItemSave);
        // The automatic name is read back from the stored parameters; it must be IMG_ plus
        // something, ending in _e.png, inside the picture folder.
        String png = AppState.getParams().getString("savedFilename");
        assertTrue(png, png.startsWith(pictures.getPath() + "/IMG_") && png.endsWith("_e.png"));
        assertSaved(new File(png), "8950", dpi);
        // The finish screen's text ends with the path it just wrote.
        assertTrue(((TextView) fin.findViewById(R.id.tvFinalExtraText)).getText().toString().endsWith(png));

        // Save as JPG: the format button, its one-time tip, a name, OK.
        fm = saveAs(fin);
        // The first click on the format button shows a one-time tip; OK closes it, and the button
        // then reads ".jpg".
        AppDriver.click(fm, R.id.tvFileFormat);
        AppDriver.clickInDialog("OK");
        assertEquals(".jpg", ((TextView) fm.findViewById(R.id.tvFileFormat)).getText().toString());
        ((TextView) fm.findViewById(R.id.etFileName)).setText("no/such");
        shadowOf(fm).clickMenuItem(R.id.action_ok);
        assertEquals("The file name is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fm).getNextStartedActivity());
        ((TextView) fm.findViewById(R.id.etFileName)).setText("second");
        // A valid name saves the file and returns to the finish screen.
        shadowOf(fm).clickMenuItem(R.id.action_ok);
        fin = AppDriver.next(fm, FinishScreen.class);
        File jpg = new File(pictures, "second.jpg");
        assertSaved(jpg, "ffd8", dpi);

        // Save as onto the same name asks first; "No" returns to the file list and keeps the file.
        long written = jpg.lastModified();
        fm = saveAs(fin);
        // The name field comes filled with the last name saved.
        assertEquals("second", ((TextView) fm.findViewById(R.id.etFileName)).getText().toString());
        shadowOf(fm).clickMenuItem(R.id.action_ok);
        // The overwrite question shows on the finish screen, whose dialog text ends with the full
        // path; "No" then starts the file manager again.
        fin = AppDriver.next(fm, FinishScreen.class);
        assertTrue(((TextView) AppDriver.dialog().findViewById(R.id.dialogText)).getText().toString().endsWith(jpg.getPath()));
        AppDriver.clickInDialog("No");
        fm = AppDriver.next(fin, FileManagerScreen.class);
        assertTrue(FilesJobsTest.rows(fm).contains("second.jpg"));
        assertEquals(written, jpg.lastModified());

        // Share: a chooser for ACTION_SEND image/png whose content URI reads back as the picture.
        AppDriver.click(fin, R.id.mItemShare);
        // Sharing starts the chooser for a result; the real ACTION_SEND intent travels inside it
        // as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(fin).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(AppState.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI without any
        // storage permission of its own.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI is read back through the app's own content resolver, and what it yields must be
        // the same stamped picture.
        assertWatermarked(fin.getContentResolver().openInputStream(uri), 0xffff0000);

        // Buy premium: the product chooser through the billing stand-in; the user stays free.
        AppDriver.click(fin, R.id.llBuyPremium);
        // The buy row opens a dialog titled with the app's name; cancelling it buys nothing.
        assertEquals("Multi Layer Photo", ((TextView) AppDriver.dialog().findViewById(R.id.dialogTitle)).getText().toString());
        AppDriver.dialog().cancel();
        AppDriver.settle();
        assertFalse(AppState.isPremium);
        // The user is still free, so the buy row stays visible.
        assertEquals(View.VISIBLE, fin.findViewById(R.id.llBuyPremium).getVisibility());
    }
}
