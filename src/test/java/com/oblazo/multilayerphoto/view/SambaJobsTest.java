/*
 * Runs the app's file manager against a local SMB server that is started once for the whole class.
 * Each test writes PNG files straight into the share's directory on disk, then drives the screens
 * through AppDriver clicks and dialogs. It checks the results in the UI, and for deletes and saves
 * also on disk. The static share field is the state that joins the two sides: what is written
 * there is what the app lists, and nothing removes files between tests.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import sambaserver.SambaServer;

/** Job F2: network shares, with jcifs-ng talking to Debian's samba on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SambaJobsTest {
    /**
     * Directory backing the share, set by startSamba before any test runs; tests create and check
     * files here directly instead of going through the app.
     */
    static File share;

    /**
     * Runs once before all tests, so the server is up and share is set before any test writes into
     * it.
     */
    @BeforeClass
    public static void startSamba() throws Exception {
        share = SambaServer.start();
    }

    /**
     * Expects a login dialog to be showing already; it fills the host, user and password fields of
     * whatever dialog AppDriver.dialog() returns.
     */
    static void login(String host, String user, String password) {
        ((TextView) AppDriver.dialog().findViewById(R.id.etHost)).setText(host);
        ((TextView) AppDriver.dialog().findViewById(R.id.etUser)).setText(user);
        ((TextView) AppDriver.dialog().findViewById(R.id.etPassword)).setText(password);
        // OK submits the typed values; which fields are filled decides whether the share listing
        // can follow.
        AppDriver.clickInDialog("OK");
    }

    @Test
    public void f2_theWorkgroupListsTheServerWhoseSharesOpenAfterTheLogin() throws Exception {
        // A 50 x 40 picture, so the pixel at (25, 20) checked at the end is its centre.
        AppDriver.writePng(new File(share, "net.png"), 50, 40, 0xff0000ff);
        FileManagerScreen fm = FilesJobsTest.openFileManager(AppDriver.launchPastIntro());
        // The workgroup entry first asks for confirmation; the host list only appears after OK.
        AppDriver.click(fm, R.id.llWorkgroup);
        AppDriver.clickInDialog("OK");
        ViewGroup hosts = AppDriver.dialog().findViewById(R.id.llList);
        // The first host row reads as the server's host name followed by a slash.
        assertEquals(SambaServer.HOST_NAME + "/", ((TextView) hosts.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        hosts.getChildAt(0).performClick();
        // Settling lets the host click open its login dialog before login fills it.
        AppDriver.settle();
        login(SambaServer.HOST_NAME, SambaServer.user(), SambaServer.PASSWORD);
        AppDriver.clickText(fm, SambaServer.SHARE);
        // The returned rows are not checked here; the call is made only so the listing is in place
        // before the next click.
        FilesJobsTest.rows(fm);
        AppDriver.clickText(fm, "net.png");
        assertEquals(0xff0000ff, AppDriver.next(fm, PictureLoadRotateCropSaveScreen.class).cropView.sourceBitmap.getPixel(25, 20));
    }

    @Test
    public void f2_addADeviceLogInBrowseDeleteOpenAPictureAndSaveTheFinishedOne() throws Exception {
        // The album subfolder and old.png exist only so the delete step further down has a file to
        // remove.
        AppDriver.writePng(new File(share, "net.png"), 50, 40, 0xff0000ff);
        AppDriver.writePng(new File(new File(share, "album"), "old.png"), 20, 20, 0xff00ffff);
        FileManagerScreen fm = FilesJobsTest.openFileManager(AppDriver.launchPastIntro());

        // The device is added as typed; a wrong password shows the error and lists nothing.
        AppDriver.click(fm, R.id.ivAddDevice);
        // Adds the device with a wrong password; the device row still appears, so it can be
        // clicked next.
        login(SambaServer.HOST, SambaServer.user(), "wrong");
        AppDriver.clickText(fm, SambaServer.HOST);
        // Confirming the connection with the wrong password ends in the generic error toast and no
        // share row.
        AppDriver.clickInDialog("OK");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(FilesJobsTest.rows(fm).contains(SambaServer.SHARE));

        // Clicking the device again reopens its login dialog with the user already filled in from
        // the first attempt.
        AppDriver.clickText(fm, SambaServer.HOST);
        assertEquals(SambaServer.user(), ((TextView) AppDriver.dialog().findViewById(R.id.etUser)).getText().toString());
        login(SambaServer.HOST, SambaServer.user(), SambaServer.PASSWORD);
        assertTrue(FilesJobsTest.rows(fm).contains(SambaServer.SHARE));
        AppDriver.clickText(fm, SambaServer.SHARE);
        // "<--" is the row leading up a level, listed before the folder and the file.
        assertEquals(List.of("<--", "album", "net.png"), FilesJobsTest.rows(fm));
        assertEquals(SambaServer.HOST + "/" + SambaServer.SHARE, ((TextView) fm.findViewById(R.id.tvDirectoryName)).getText().toString());

        AppDriver.clickText(fm, "album");
        FilesJobsTest.rows(fm);
        FilesJobsTest.delete(fm, "old.png", "Yes");
        // The delete is checked on the share's disk, not only in the list.
        assertFalse(new File(share, "album/old.png").exists());
        assertEquals(List.of("<--"), FilesJobsTest.rows(fm));

        // In a folder of more than a screenful, scrolled both ways, every file row and no folder
        // row shows the delete icon.
        for (int i = 0; i < 35; i++) {
            // i % 7 == 0 for i = 0, 7, 14, 21, 28 gives five folders, and the other 30 values give
            // PNG files, so with "<--" the list holds 36 rows, more than a screen.
            if (i % 7 == 0) new File(share, "many/dir" + i).mkdirs();
            else AppDriver.writePng(new File(share, "many/f" + i + ".png"), 4, 4, 0xff00ff00);
        }
        AppDriver.clickText(fm, "<--");
        FilesJobsTest.rows(fm);
        AppDriver.clickText(fm, "many");
        FilesJobsTest.rows(fm);
        ListView list = fm.findViewById(R.id.lvList);
        // Four scrolls of 300 down and four back up; the rows are checked after every scroll, so
        // row views reused for other items must still show the right icon.
        for (int dy : new int[] {300, 300, 300, 300, -300, -300, -300, -300}) {
            list.scrollListBy(dy);
            for (int i = 0; i < list.getChildCount(); i++) {
                String name = ((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString();
                // The name is the failure message; only .png rows may show the delete icon, while
                // folder rows and "<--" must hide it with GONE.
                assertEquals(name, name.endsWith(".png") ? View.VISIBLE : View.GONE,
                        list.getChildAt(i).findViewById(R.id.ivDeleteIcon).getVisibility());
            }
        }
        // Back up to the share's root, where net.png is.
        AppDriver.clickText(fm, "<--");
        FilesJobsTest.rows(fm);
        AppDriver.clickText(fm, "net.png");
        PictureLoadRotateCropSaveScreen crop = AppDriver.next(fm, PictureLoadRotateCropSaveScreen.class);
        assertEquals(0xff0000ff, crop.cropView.sourceBitmap.getPixel(25, 20));

        // The finished picture saved as onto the share, through the device's login.
        fm = FinishJobsTest.saveAs(FinishJobsTest.finish(crop));
        FilesJobsTest.rows(fm);
        // The saved device opens its login dialog already filled, so OK alone connects.
        AppDriver.clickText(fm, SambaServer.HOST);
        AppDriver.clickInDialog("OK");
        FilesJobsTest.rows(fm);
        AppDriver.clickText(fm, SambaServer.SHARE);
        ((TextView) fm.findViewById(R.id.etFileName)).setText("finished");
        // The OK menu item saves under the typed name, and the app adds .png to it.
        shadowOf(fm).clickMenuItem(R.id.action_ok);
        FinishScreen fin = AppDriver.next(fm, FinishScreen.class);
        // Reads the saved file from the share's disk and checks its pixels against the source
        // colour.
        FinishJobsTest.assertWatermarked(new FileInputStream(new File(share, "finished.png")), 0xff0000ff);
        assertEquals("Saved:\n" + SambaServer.HOST + "/" + SambaServer.SHARE + "/finished.png",
                ((TextView) fin.findViewById(R.id.tvFinalExtraText)).getText().toString());
    }
}
