/*
 * Drives the start screen, its drawer and the settings screen from a real launch under
 * Robolectric, with the app's global AppState set or reset by each test before it acts. Picture
 * sources (gallery, file manager, camera, companion app, blank, share intent, saved project) are
 * answered through the shadow activity's started-intent queues using request, answer and viewed.
 * Each source must end on the crop screen, which cropShows checks. drawerOpen and drag stand in
 * for the time and touch a user gives the drawer and seek bars. Because AppState is static, a test
 * that depends on a value sets it itself instead of relying on test order.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.ProjectFile;
import app.layers2.HistoryManager;
import app.packs.ImageFiles;

/** Jobs S1-S14: the start screen, its drawer and the settings, tried from the launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {

    /**
     * Writes a w x h PNG of one colour into the app's cache directory and returns its file Uri,
     * the form in which pickers hand back a picture.
     */
    static Uri picture(String name, int w, int h, int color) {
        return Uri.fromFile(AppDriver.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), w, h, color));
    }

    /** The crop screen opens from {@code from} and shows a w x h picture of this colour; returns it. */
    static PictureLoadRotateCropSaveScreen cropShows(Activity from, int w, int h, Integer color) {
        // Fails when the next started activity is not the crop screen; AppDriver.next is expected
        // to start and return it.
        PictureLoadRotateCropSaveScreen crop = AppDriver.next(from, PictureLoadRotateCropSaveScreen.class);
        Bitmap b = crop.cropView.sourceBitmap;
        assertNotNull("crop screen has no picture", b);
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        // A null colour skips the centre-pixel check; for example, a 60 x 40 picture is sampled at
        // (30, 20).
        if (color != null) assertEquals((int) color, b.getPixel(w / 2, h / 2));
        // A crop screen that is finishing has refused the picture, so it must still be running.
        assertFalse(crop.isFinishing());
        return crop;
    }

    /**
     * Takes the next start-for-result from the shadow and insists on the given request code.
     */
    static ShadowActivity.IntentForResult request(Activity a, int code) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing was asked for", r);
        assertEquals(code, r.requestCode);
        // The same start is also recorded among plain started activities; popping it here keeps
        // later viewed or assertNull checks from seeing it again.
        shadowOf(a).getNextStartedActivity();
        return r;
    }

    static void answer(Activity a, ShadowActivity.IntentForResult r, int result, Uri data) {
        // A null Uri answers with a null Intent, as the camera does; settling lets the activity
        // handle the result before the caller checks anything.
        shadowOf(a).receiveResult(r.intent, result, data == null ? null : new Intent().setData(data));
        AppDriver.settle();
    }

    static Intent viewed(Activity a) {
        // Pops the next plain started activity, such as a view intent; the assert fails when
        // nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    @Test
    public void s1_introShowsOnceAndAgreeingReturnsToTheStartScreen() {
        // Clearing introSeen makes the next launch show the intro screen.
        AppState.introSeen = false;
        MainActivity main = AppDriver.launch();
        assertNotNull(main.findViewById(R.id.llSettings));
        AboutScreen about = AppDriver.next(main, AboutScreen.class);
        // Disagreeing only closes the intro; it must not start any other screen.
        AppDriver.click(about, R.id.iDoNotAgreeBtn);
        assertTrue(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());

        // With no agreement given, a new launch shows the intro again.
        about = AppDriver.next(AppDriver.launch(), AboutScreen.class);
        AppDriver.click(about, R.id.iAgreeBtn);
        main = AppDriver.next(about, MainActivity.class);
        assertNull("the intro opened again", shadowOf(main).getNextStartedActivity());
        // After agreeing, the start screen comes back with its drawer open.
        assertTrue(drawerOpen(main));
        // Rebuilding the menu must not bring the intro back once it has been agreed to.
        main.invalidateOptionsMenu();
        AppDriver.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Marking a fresh launch checks that even a new start no longer shows the intro.
        AppState.appIsJustLaunched = true;
        assertNull(shadowOf(AppDriver.launch()).getNextStartedActivity());
    }

    @Test
    public void s2_galleryPickOpensTheCropScreenAndACancelledPickStays() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Select picture");
        // The gallery pick is request 1, sent as a get-content intent.
        ShadowActivity.IntentForResult r = request(main, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        // A cancelled pick starts nothing and leaves the start screen open.
        answer(main, r, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        AppDriver.clickText(main, "Select picture");
        answer(main, request(main, 1), Activity.RESULT_OK, picture("a.png", 60, 40, Color.RED));
        // The gallery path sets mode 1000, while the other sources below set 1004, 1002, 1003 and
        // 1.
        assertEquals(1000, AppState.getMode());
        cropShows(main, 60, 40, Color.RED);
    }

    @Test
    public void s3_fileManagerPictureOpensTheCropScreen() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppState.lastPictureDir = "";
        AppDriver.writePng(new File(ImageFiles.getPicturePath(AppState.picturesFolder), "fm.png"), 30, 50, Color.GREEN);
        AppDriver.clickText(main, "Select picture (file manager)");
        assertEquals(1004, AppState.getMode());
        FileManagerScreen fm = AppDriver.next(main, FileManagerScreen.class);
        // Laying out the file manager gives its list rows views, so clickText can find the file by
        // its name.
        AppDriver.layout(fm);
        AppDriver.clickText(fm, "fm.png");
        cropShows(fm, 30, 50, Color.GREEN);
    }

    @Test
    public void s4_cameraPhotoOpensTheCropScreen() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Take picture");
        // The camera is request 2, and it must be told where to write its photo.
        ShadowActivity.IntentForResult r = request(main, 2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri goes through the app's file provider instead of being a plain file Uri.
        assertEquals("com.oblazo.multilayerphoto.fileprovider", out.getAuthority());
        // The camera writes its photo to the output it was given, then answers without data.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The Uri's last segment matches cameraOutput's file name, so the file written next is the
        // one the camera was pointed at.
        assertEquals(new File(AppState.cameraOutput).getName(), out.getLastPathSegment());
        try (OutputStream o = new FileOutputStream(AppState.cameraOutput)) {
            // JPEG is lossy, which is why the crop check below gives no exact colour.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
        answer(main, r, Activity.RESULT_OK, null);
        cropShows(main, 80, 60, null);
    }

    @Test
    public void s5_freePicSearchOpensItsStorePageOrTheCompanionApp() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Free pic search");
        // Without the companion app installed, the click opens its store page instead.
        assertEquals("market://details?id=com.oblazo.freepicsearch", viewed(main).getDataString());

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.oblazo.freepicsearch";
        // Registering the package with the shadow package manager makes the app find the companion
        // installed.
        shadowOf(main.getPackageManager()).installPackage(companion);
        AppDriver.clickText(main, "Free pic search");
        ShadowActivity.IntentForResult r = request(main, 4);
        assertEquals("com.oblazo.freepicsearch", r.intent.getPackage());
        // The default of true means this passes only when the extra is present and false.
        assertFalse(r.intent.getBooleanExtra("ad_free", true));
        answer(main, r, Activity.RESULT_OK, picture("search.png", 20, 20, Color.YELLOW));
        cropShows(main, 20, 20, Color.YELLOW);
    }

    @Test
    public void s6_blankPictureOpensTheCropScreen() {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Blank picture");
        assertEquals(1002, AppState.getMode());
        // A blank picture arrives at a fixed 256 x 256.
        PictureLoadRotateCropSaveScreen crop = cropShows(main, 256, 256, null);
        assertEquals("a blank picture has nothing to turn", View.GONE, crop.findViewById(R.id.llRotate).getVisibility());
    }

    @Test
    public void s7_aSharedPictureOpensTheCropScreen() throws Exception {
        AppDriver.launchPastIntro();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        // The shared Uri names a file that does not exist yet.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png")));
        MainActivity main = AppDriver.launch(send);
        // With the file missing, the launch opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the picture is there, the start screen re-created by the orientation switch leaves
        // the old share alone; a new launch with it opens it.
        picture("shared.png", 44, 33, Color.MAGENTA);
        AppDriver.click(main, R.id.ivOrientationSwitcher);
        // Building with a saved Bundle is how the activity learns it is being re-created, and in
        // that case it leaves the share intent alone.
        main = Robolectric.buildActivity(MainActivity.class, send).setup(new Bundle()).get();
        AppDriver.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // A launch with no saved state handles the share again, now that the file exists.
        main = AppDriver.launch(send);
        assertEquals(1003, AppState.getMode());
        cropShows(main, 44, 33, Color.MAGENTA);
        // Home on the start screen opens the drawer and starts nothing.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(drawerOpen(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void s8_loadProjectOpensTheEditorWithItsLayers() throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        // Resetting first makes the saved project hold only the two layers added next.
        AppState.resetProject();
        Bitmap bg = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.RED);
        LayerOps.addImage(bg);
        LayerOps.addImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        File project = new File(main.getCacheDir(), "p.multilayerphoto");
        // save reports success as true; the file is read back through the picker below.
        assertTrue(ProjectFile.save(project.getPath()));
        AppState.resetProject();

        AppDriver.clickText(main, "Load project");
        // Loading a project is request 7, answered with the file's Uri.
        answer(main, request(main, 7), Activity.RESULT_OK, Uri.fromFile(project));
        AppDriver.next(main, MainEditScreen.class);
        // Two layers come back, and the background keeps the 50-pixel width of the first image
        // added.
        assertEquals(2, AppState.document.getLayerCount());
        assertEquals(50, AppState.document.getBackgroundLayer().thumbnail.getWidth());
    }

    @Test
    public void s9_continueOpensTheEditorOnlyWithAProject() {
        // With no project loaded, Continue must be hidden at launch.
        AppState.resetProject();
        MainActivity main = AppDriver.launchPastIntro();
        assertEquals(View.GONE, main.findViewById(R.id.mItemContinue).getVisibility());
        LayerOps.addImage(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        // A new launch is needed for the start screen to show Continue now that a layer exists.
        main = AppDriver.launch();
        AppDriver.click(main, R.id.mItemContinue);
        assertEquals(1, AppState.getMode());
        AppDriver.next(main, MainEditScreen.class);
    }

    @Test
    public void s10_drawerItems() {
        MainActivity main = AppDriver.launchPastIntro();
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(drawerOpen(main));
        // Without the remote promotion value, the price badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ivPrecioPromocion).getVisibility());
        AppDriver.click(main, R.id.llWeb);
        assertEquals(Intent.ACTION_VIEW, viewed(main).getAction());
        AppDriver.click(main, R.id.llFacebook);
        assertTrue(viewed(main).getDataString().contains("facebook.com"));
        AppDriver.click(main, R.id.llYoutube);
        assertTrue(viewed(main).getDataString().contains("youtube.com"));
        AppDriver.click(main, R.id.llVideoIntro);
        assertTrue(viewed(main).getDataString().contains("youtube.com/watch"));
        AppDriver.click(main, R.id.llEmailContact);
        assertEquals("mailto", viewed(main).getData().getScheme());
        AppDriver.click(main, R.id.llShareThisApp);
        // The share item starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = viewed(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.oblazo.multilayerphoto"));

        AppDriver.click(main, R.id.llBuyPremium);
        // Buy premium opens a dialog with a list to choose from, buys nothing, and closes the
        // drawer.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertNotNull(chooser.findViewById(R.id.llList));
        assertFalse(AppState.isPremium);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBuyPremium).getVisibility());
        assertFalse(drawerOpen(main));

        AppDriver.click(main, R.id.llAbout);
        AboutScreen about = AppDriver.next(main, AboutScreen.class);
        AppDriver.click(about, R.id.iAgreeBtn);
        main = AppDriver.next(about, MainActivity.class);
        AppDriver.click(main, R.id.llSettings);
        assertEquals(2200, AppState.getMode());
        AppDriver.next(main, SettingsScreen.class);

        // With the remote promotion value on, the next launch shows the badge, animated.
        FirebaseRemoteConfig.setTestValue("promotion_active", "true");
        View badge = AppDriver.launch().findViewById(R.id.ivPrecioPromocion);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());
    }

    @Test
    public void s11_orientationSwitchAppliesToEveryScreen() {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.click(main, R.id.ivOrientationSwitcher);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        AppDriver.click(main, R.id.llSettings);
        SettingsScreen settings = AppDriver.next(main, SettingsScreen.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        settings.onBackPressed();
        main = AppDriver.next(settings, MainActivity.class);
        AppDriver.click(main, R.id.ivOrientationSwitcher);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    /** Lets the drawer slide for a second, frame by frame; true when it is then open. */
    static boolean drawerOpen(MainActivity main) {
        // 20 steps of 50 ms give the drawer one second of looper time, with a layout and frame at
        // each step so its slide can finish.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AppDriver.layout(main);
            AppDriver.frame(main);
        }
        // The drawer checked is the one on the start edge.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void s12_videoListComesFromRemoteConfig() {
        MainActivity main = AppDriver.launchPastIntro();
        LinearLayout videos = main.findViewById(R.id.llVideos);
        // The remote config used in tests yields exactly one video row.
        assertEquals(1, videos.getChildCount());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(drawerOpen(main));
        AppDriver.tapText(main, "Getting started");
        // Tapping the row opens its link exactly as remote config gave it.
        assertEquals("https://www.youtube.com/watch?v=EXAMPLE_VIDEO_ID", viewed(main).getDataString());
    }

    @Test
    public void s13_ratePromptEveryThirdLaunchUntilNever() {
        AppDriver.launchPastIntro();
        // Zeroing the counter and clearing neverRate make the six launches count from a known
        // state.
        AppState.sessionsSinceRatePrompt = 0;
        AppState.neverRate = false;
        for (int launch = 1; launch <= 6; launch++) {
            // Resetting the dialog shadow means getLatestDialog only sees what this launch showed.
            ShadowDialog.reset();
            AppState.appIsJustLaunched = true;
            AppDriver.launch();
            Dialog d = ShadowDialog.getLatestDialog();
            // Launch 3 prompts; choosing never sets neverRate, so launch 6 shows nothing even
            // though it is the next third launch.
            if (launch == 3) {
                assertNotNull("no rate prompt at launch 3", d);
                d.findViewById(R.id.loRateNever).performClick();
                assertFalse(d.isShowing());
                assertTrue(AppState.neverRate);
            } else {
                assertNull("rate prompt at launch " + launch, d);
            }
        }
    }

    /** Drags the bar to this fraction of its width, as a finger does. */
    static void drag(SeekBar bar, float fraction) {
        int[] xy = new int[2];
        bar.getLocationOnScreen(xy);
        float y = bar.getHeight() / 2f;
        // x lies on the track inside the padding; for example, width 500 with padding 20 on each
        // side and fraction 0.5 gives 20 + 0.5 × 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down at the left edge, then a move and an up at x, 10 ms apart, as a finger drag does.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Settling lets the bar's listener store and show the new value before the asserts run.
        AppDriver.settle();
    }

    @Test
    public void s14_everySettingStoresTheValueTheAppReads() {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.click(main, R.id.llSettings);
        SettingsScreen s = AppDriver.next(main, SettingsScreen.class);
        android.content.SharedPreferences prefs = s.getSharedPreferences("app_state", Context.MODE_PRIVATE);

        // The fraction is the wanted value over the divisor, so the drag lands on the 30 checked
        // below.
        drag(s.findViewById(R.id.sbSettingsRotationStepAngle), 30 / 45f);
        assertEquals(30, AppState.rotateStep);
        assertEquals("30", ((TextView) s.findViewById(R.id.tvSettingsRotationStepAngle)).getText().toString());
        // The value must reach the app state, the label and the stored preferences alike.
        assertEquals(30, prefs.getInt("rotateStep", 0));

        drag(s.findViewById(R.id.sbSettingsMaxHistorySteps), 40 / 50f);
        assertEquals(40, HistoryManager.maxStates);
        assertEquals(40, prefs.getInt("maxStates", 0));

        drag(s.findViewById(R.id.sbCursorOffset), 100 / 200f);
        assertEquals(100, AppState.cursorOffset);
        drag(s.findViewById(R.id.sbCursorOffset), 10 / 200f);
        // A drag to 10 leaves both the state and the stored value at 100.
        assertEquals("below 40 is refused", 100, AppState.cursorOffset);
        assertEquals(100, prefs.getInt("cursorOffset", 0));

        // Each checkbox is flipped once, and its state field and preference must follow it.
        for (int id : new int[]{R.id.cbFilterBitmap, R.id.cbDrawFrameOnCurrentLayer}) {
            CheckBox cb = s.findViewById(id);
            boolean was = cb.isChecked();
            cb.performClick();
            assertEquals(!was, id == R.id.cbFilterBitmap ? AppState.filterBitmap : AppState.drawFrameOnCurrentLayer);
            // Using the old value as the default makes this fail when the preference was never
            // written.
            assertEquals(!was, prefs.getBoolean(id == R.id.cbFilterBitmap ? "filterBitmap" : "drawFrameOnCurrentLayer", was));
        }

        AppDriver.click(s, R.id.llShareText);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etText)).setText("See my picture");
        // The positive button stores the typed text in the state, the label and the preferences.
        d.findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        assertEquals("See my picture", AppState.shareText);
        assertEquals("See my picture", ((TextView) s.findViewById(R.id.tvSettingsShareText)).getText().toString());
        assertEquals("See my picture", prefs.getString("shareText", ""));
        AppDriver.click(s, R.id.llShareText);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etText)).setText("Not this");
        // The negative button drops the typed text, so all three keep the earlier value.
        d.findViewById(R.id.negativeButton).performClick();
        AppDriver.settle();
        assertEquals("Cancel keeps the text", "See my picture", AppState.shareText);
        assertEquals("See my picture", prefs.getString("shareText", ""));

        // Back from settings returns to the start screen.
        s.onBackPressed();
        AppDriver.next(s, MainActivity.class);
    }
}
