/*
 * Drives the crop screen under Robolectric with native graphics and judges it by the PNG handed on
 * to the editor. Each test launches the app past the intro, answers the gallery with a generated
 * quadrant picture, works the screen with synthetic touches, menu items, seek bars and the
 * resolution dialog, then presses OK and reads the file whose path OK stores in AppState params.
 * The touch helpers share a static event clock, so every event has a strictly later time than the
 * one before, across gestures and across test classes. Quadrant-centre sampling tells which way
 * the picture was turned.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import app.layers.AppState;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1-C5: the crop screen reached from the start screen, its output read from the PNG handed to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropJobsTest {
    /**
     * R_ is used because R already names the imported resource class. These are the colours
     * assertQuads expects, in the order TL, TR, BL, BR.
     */
    static final int R_ = Color.RED, G = Color.GREEN, B = Color.BLUE, Y = Color.YELLOW;
    /** Two shapes: landscape 2:1 and portrait 1:2, quadrants red | green over blue | yellow. */
    static final int[][] SHAPES = {{400, 200}, {150, 300}};

    /**
     * Writes the bitmap as a PNG into the app's cache directory under the given name and returns
     * its file Uri, which is the form answerGallery takes.
     */
    static Uri file(Bitmap b, String name) {
        return Uri.fromFile(AppDriver.writePng(b, new File(RuntimeEnvironment.getApplication().getCacheDir(), name)));
    }

    /**
     * Each call launches a fresh MainActivity, so one test can open the crop screen several times.
     * The shape array is {width, height}.
     */
    static PictureLoadRotateCropSaveScreen openCrop(int[] shape) throws Exception {
        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Select picture");
        return AppDriver.answerGallery(main, file(AppDriver.quadrants(shape[0], shape[1]), "pick.png"));
    }

    /**
     * Reads the "filePath" param that OK leaves in AppState. BitmapFactory.decodeFile returns null
     * when the file cannot be decoded, and the assertions that follow then fail.
     */
    static Bitmap handedPng() {
        return BitmapFactory.decodeFile(AppState.getParams().getString("filePath"));
    }

    /** Colours at the centres of the four quadrants, in order TL, TR, BL, BR. */
    static void assertQuads(Bitmap b, int... colors) {
        int w = b.getWidth(), h = b.getHeight();
        for (int i = 0; i < 4; i++) {
            // Column (i % 2) and row (i / 2) pick the centre of each quarter. For a 400x200
            // bitmap, i = 0 samples (100, 50) and i = 3 samples (300, 150). Colours are compared
            // as hex strings so that a failure prints readable values.
            int px = b.getPixel((2 * (i % 2) + 1) * w / 4, (2 * (i / 2) + 1) * h / 4);
            assertEquals("quadrant " + i + " of " + w + "x" + h, Integer.toHexString(colors[i]), Integer.toHexString(px));
        }
    }

    static void assertNear(int color, int px) {
        // Sums the absolute differences of the red, green and blue channels and ignores alpha. The
        // limit of 24 leaves room for JPEG loss.
        int d = Math.abs(Color.red(color) - Color.red(px)) + Math.abs(Color.green(color) - Color.green(px))
                + Math.abs(Color.blue(color) - Color.blue(px));
        assertTrue(Integer.toHexString(px), d < 24);
    }

    static void assertSize(Bitmap b, int w, int h) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    static boolean covered(Bitmap b) {
        // Checks only the four corner pixels and requires full alpha at each. The tests use this
        // to show that the picture still fills the frame after rotating, panning or zooming.
        int w = b.getWidth() - 1, h = b.getHeight() - 1;
        return Color.alpha(b.getPixel(0, 0)) == 255 && Color.alpha(b.getPixel(w, 0)) == 255
                && Color.alpha(b.getPixel(0, h)) == 255 && Color.alpha(b.getPixel(w, h)) == 255;
    }

    /**
     * t is the time of the last event sent. down is the down time of the current gesture. touch
     * and slide share both, and EditorLayersTest also uses touch.
     */
    static long t, down;

    /** Touches the view with one finger per x,y pair; the finger at index i has id i. */
    static void touch(android.view.View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // Advancing at least 20 ms per event keeps times increasing even when Robolectric's paused
        // clock does not move. For example, t = 1000 with an uptime of 1000 gives 1020.
        t = Math.max(t + 20, SystemClock.uptimeMillis());
        // Every later event of the gesture reuses this down time, as a MotionEvent stream
        // requires.
        if (action == MotionEvent.ACTION_DOWN) down = t;
        // The remaining arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags, all fixed.
        MotionEvent e = MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool only after the view has handled it synchronously.
        e.recycle();
    }

    /** A finger drag in view pixels from a to b. */
    static void drag(ImageViewForPictureLoadRotateCrop v, float ax, float ay, float bx, float by) {
        touch(v, MotionEvent.ACTION_DOWN, ax, ay);
        // Five evenly spaced moves. Dragging x from 0 to 100 sends 20, 40, 60, 80 and 100, then UP
        // at the end point.
        for (int i = 1; i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, ax + (bx - ax) * i / 5, ay + (by - ay) * i / 5);
        touch(v, MotionEvent.ACTION_UP, bx, by);
    }

    /** Where a work-bitmap pixel shows on the view. */
    static float[] onView(ImageViewForPictureLoadRotateCrop v, float x, float y) {
        float[] p = {x, y};
        // The display matrix maps work-bitmap coordinates into view pixels, so tests can name
        // handles and points by picture position wherever the picture is drawn.
        v.getDisplayMatrix().mapPoints(p);
        return p;
    }

    static SeekBar bar(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void c1_rotateBy90AndByTheFineAngle() throws Exception {
        // Portrait 150x300 picture.
        int[] shape = SHAPES[1];
        PictureLoadRotateCropSaveScreen crop = openCrop(shape);
        AppDriver.clickText(crop, "Right");
        // maxSize is read before OK because the expected PNG size is derived from it.
        int max = crop.maxSize;
        AppDriver.cropOk(crop);
        Bitmap png = handedPng();
        // Scales the 150x300 shape so its long side is max. With max = 800 the PNG must be
        // 400x800.
        assertSize(png, max * shape[0] / Math.max(shape[0], shape[1]), max * shape[1] / Math.max(shape[0], shape[1]));
        // A right turn moves blue (bottom left) to the top left and red to the top right.
        assertQuads(png, B, R_, Y, G);

        crop = openCrop(shape);
        AppDriver.clickText(crop, "Left");
        AppDriver.frame(crop);
        // A left turn moves green (top right) to the top left. frame re-renders the work bitmap
        // first.
        assertQuads(crop.cropView.workBitmap, G, Y, R_, B);
        bar(crop, R.id.sbRotate).setProgress(900); // +45 degrees
        AppDriver.cropOk(crop);
        png = handedPng();
        assertTrue(covered(png));
        // d is a quarter of the shorter side. Sampling half a d off the vertical axis and a whole
        // d above or below the centre keeps the samples inside the diagonal wedges that the
        // 45-degree turn makes.
        int w = png.getWidth(), h = png.getHeight(), d = Math.min(w, h) / 4;
        // a left turn and 45 degrees back: green (top right) now fills the wedge above the centre
        assertEquals(Integer.toHexString(G), Integer.toHexString(png.getPixel(w / 2 + d / 2, h / 2 - d)));
        assertEquals(Integer.toHexString(B), Integer.toHexString(png.getPixel(w / 2 - d / 2, h / 2 + d)));
    }

    @Test
    public void c2_cropWithTheHandles() throws Exception {
        int[] shape = SHAPES[0];
        PictureLoadRotateCropSaveScreen crop = openCrop(shape);
        ImageViewForPictureLoadRotateCrop v = crop.cropView;
        int w = v.workBitmap.getWidth(), h = v.workBitmap.getHeight();
        AppDriver.menu(crop, R.id.action_crop);
        assertTrue(v.isCropMode());
        // The top-left corner handle and the work-bitmap centre, mapped to view pixels, so the
        // drag halves both sides of the crop rectangle.
        float[] tl = onView(v, 0, 0), mid = onView(v, w / 2f, h / 2f);
        drag(v, tl[0], tl[1], mid[0], mid[1]);
        int cw = v.cropRect.width(), ch = v.cropRect.height();
        // The tolerance is a fiftieth of the side, because finger steps and the mapping round the
        // crop rectangle.
        assertEquals(w / 2, cw, w / 50);
        assertEquals(h / 2, ch, h / 50);
        // The resolution label must show exactly the crop rectangle's size.
        assertEquals(cw + "x" + ch, ((TextView) crop.findViewById(R.id.tvResolution)).getText().toString());
        AppDriver.cropOk(crop);
        Bitmap png = handedPng();
        assertSize(png, cw, ch);
        // The kept top-left part of the bitmap ends at the centre, where the yellow quadrant
        // begins, so the PNG's own centre lies in yellow.
        assertEquals(Integer.toHexString(Y), Integer.toHexString(png.getPixel(cw / 2, ch / 2)));
    }

    @Test
    public void panZoom_rotateTheSourceZoomPanAndDoubleTapKeepThePictureCovered() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[0]);
        ImageViewForPictureLoadRotateCrop v = crop.cropView;
        // Turning the 400x200 source left makes the work bitmap portrait.
        AppDriver.menu(crop, R.id.action_rotate_90l);
        AppDriver.frame(crop);
        assertTrue(v.workBitmap.getHeight() > v.workBitmap.getWidth());
        assertQuads(v.workBitmap, G, Y, R_, B);
        // The scale at which the picture just covers the frame. The later steps compare against
        // it.
        float cover = v.getMatrixScale(v.imageMatrix);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Finger distance from the centre grows from about 92 px (70, 60) to about 198 px (150,
        // 130), a factor near 2.15, so a zoom above 1.5 times is expected.
        pinch(v, cx, cy, 70, 60, 150, 130); // fingers apart: zoom in
        float zoomed = v.getMatrixScale(v.imageMatrix);
        assertTrue(zoomed > cover * 1.5f);
        // The scale bar tracks the zoom as scale × 100 − 5. For example, a scale of 2.0 shows
        // progress 195.
        assertEquals((int) (zoomed * 100) - 5, bar(crop, R.id.sbScale).getProgress());
        AppDriver.frame(crop);
        // edgeX on a row a quarter down finds where the first colour ends in the rendered work
        // bitmap. The drag must shift that boundary by the finger's 30 px.
        int y = v.workBitmap.getHeight() / 4, edge = edgeX(v.workBitmap, y);
        drag(v, cx, cy, cx + 30, cy); // the picture follows the finger
        AppDriver.frame(crop);
        // Allows 2 px for the rounding of the mapped drag.
        assertEquals(edge + 30, edgeX(v.workBitmap, y), 2);
        pinch(v, cx, cy, 150, 130, 20, 15); // far below covering: back to the last covering matrix on lift
        AppDriver.frame(crop);
        assertTrue(covered(v.workBitmap));
        // Two taps with at least 120 ms between them (t += 100 plus touch's own 20 ms step) form a
        // double tap. The double tap must restore the covering scale within 1 %.
        touch(v, MotionEvent.ACTION_DOWN, cx, cy);
        touch(v, MotionEvent.ACTION_UP, cx, cy);
        t += 100;
        touch(v, MotionEvent.ACTION_DOWN, cx, cy);
        touch(v, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(cover, v.getMatrixScale(v.imageMatrix), cover / 100);
        AppDriver.cropOk(crop);
        assertQuads(handedPng(), G, Y, R_, B);
    }

    /** Two fingers from +-(ax, ay) to +-(bx, by) about the centre c. */
    static void pinch(ImageViewForPictureLoadRotateCrop v, float cx, float cy, float ax, float ay, float bx, float by) {
        // The first finger goes down alone. The second POINTER_DOWN carries pointer index 1 in the
        // action's index bits and lists both fingers.
        touch(v, MotionEvent.ACTION_DOWN, cx - ax, cy - ay);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - ax, cy - ay, cx + ax, cy + ay);
        for (int i = 1; i <= 8; i++) {
            float x = ax + (bx - ax) * i / 8, y = ay + (by - ay) * i / 8;
            touch(v, MotionEvent.ACTION_MOVE, cx - x, cy - y, cx + x, cy + y);
        }
        // The second finger lifts by index 1 while both still report their final spots. The last
        // finger then ends the gesture with ACTION_UP.
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - bx, cy - by, cx + bx, cy + by);
        touch(v, MotionEvent.ACTION_UP, cx - bx, cy - by);
    }

    /** First x on row y whose colour differs from the pixel at x = 0. */
    static int edgeX(Bitmap b, int y) {
        int x = 0;
        while (x < b.getWidth() - 1 && b.getPixel(x, y) == b.getPixel(0, y)) x++;
        return x;
    }

    @Test
    public void c3_presetsAspectsAndPaperSizes() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[0]);
        // Preset S gives a long side of 800 for the 2:1 picture.
        AppDriver.menu(crop, R.id.action_resolution_s);
        assertEquals("800x400", text(crop, R.id.tvResolution));
        // The L item's title shows the size that preset would give this picture's aspect.
        assertEquals("1920x960", crop.menu.findItem(R.id.action_resolution_l).getTitle().toString());
        AppDriver.click(crop, R.id.mItemAspect16_9);
        // The 16:9 aspect keeps the width: 800 × 9 / 16 = 450.
        assertEquals("800x450", text(crop, R.id.tvResolution));
        AppDriver.click(crop, R.id.mItemAspectA4V); // 210 x 297 mm
        AppDriver.cropOk(crop);
        Bitmap png = handedPng();
        // A4 upright keeps the long side at 800. The width is 800 × 210 / 297 = 565.66, truncated
        // to 565.
        assertSize(png, 565, 800);
        assertQuads(png, R_, G, B, Y);
        // The dpi is 800 px over 297 mm, which is 297 / 25.4 = 11.69 in, giving about 68.4 dpi.
        assertPaper(3, 800 / 11.69291338582677);

        crop = openCrop(SHAPES[1]);
        // Preset XL with the portrait source; the Letter aspect is landscape.
        AppDriver.menu(crop, R.id.action_resolution_xl);
        AppDriver.click(crop, R.id.mItemAspectLetterH); // 11 x 8.5 in
        AppDriver.cropOk(crop);
        png = handedPng();
        // Letter across: 2560 × 8.5 / 11 = 1978.18, stored as 1978.
        assertSize(png, 2560, 1978);
        assertQuads(png, R_, G, B, Y);
        // The divisor 10.984... equals 279 / 25.4, giving about 233 dpi.
        assertPaper(2, 2560 / 10.984251968503937);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The unit and dpi reach the params and the editor's new background layer. */
    static void assertPaper(int unit, double dpi) {
        assertEquals(unit, AppState.getParams().getInt("unit"));
        assertEquals(dpi, AppState.getParams().getDouble("dpi"), 0.01);
        assertEquals(unit, AppState.document.getBackgroundLayer().unit);
        assertEquals(dpi, AppState.document.getBackgroundLayer().dpi, 0.01);
    }

    @Test
    public void c4_customResolutionPassesThePremiumGateOnly() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[0]);
        int w = crop.cropView.workBitmap.getWidth(), h = crop.cropView.workBitmap.getHeight();
        // A 500x300 px custom size from a free user only brings the premium offer; the work bitmap
        // keeps its size.
        custom(crop, "500", "300", null);
        AppDriver.assertPremiumOffer();
        assertSize(crop.cropView.workBitmap, w, h);

        crop = openCrop(SHAPES[1]);
        // Custom sizes in inches convert at the dialog's dpi: 5 × 72 = 360 and 3 × 72 = 216.
        custom(crop, "5", "3", "in"); // at 72 dpi
        AppDriver.assertPremiumOffer();
        // After unlocking, the size chosen before the offer is the one OK saves.
        AppDriver.unlock();
        AppDriver.cropOk(crop);
        Bitmap png = handedPng();
        assertSize(png, 360, 216);
        assertQuads(png, R_, G, B, Y);
        assertPaper(2, 72);
    }

    /** Custom size through ResolutionDialog; returns that dialog. */
    static Dialog custom(PictureLoadRotateCropSaveScreen crop, String w, String h, String unit) {
        AppDriver.click(crop, R.id.mItemAspectCustom);
        Dialog d = AppDriver.dialog();
        if (unit != null) {
            Spinner sp = d.findViewById(R.id.spUnit);
            // The spinner index comes from the order px, in, mm. For example, "in" selects index
            // 1.
            sp.setSelection(java.util.Arrays.asList("px", "in", "mm").indexOf(unit));
            // Lets the selection listener run, so the fields are shown in the new unit before
            // anything is typed.
            AppDriver.settle();
        }
        // With no width given, the dialog stays open so the caller can read or fill its fields.
        if (w == null) return d;
        ((EditText) d.findViewById(R.id.etWidth)).setText(w);
        ((EditText) d.findViewById(R.id.etHeight)).setText(h);
        AppDriver.clickInDialog("OK");
        return d;
    }

    @Test
    public void c5_okOpensTheEditorAsNewProjectNewLayerOrReplacedLayer() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[0]);
        // maxSize is captured before OK; the stored maximum must be at least 800.
        int max = crop.maxSize;
        MainEditScreen editor = AppDriver.cropOk(crop);
        assertEquals(Math.max(800, max), AppState.maxPictureSize);
        assertEquals(1, AppState.document.getLayerCount());
        Bitmap png = handedPng();
        // A new project's single layer is the background, and its thumbnail has the same pixels as
        // the handed PNG.
        assertTrue(png.sameAs(AppState.document.getBackgroundLayer().thumbnail));

        AppDriver.menu(editor, R.id.action_select_picture); // a new layer
        crop = AppDriver.answerGallery(editor, file(AppDriver.quadrants(150, 300), "layer.png"));
        AppDriver.clickText(crop, "Right");
        // Adding a picture from the editor returns to the editor with a second layer.
        editor = AppDriver.cropOk(crop);
        assertEquals(2, AppState.document.getLayerCount());
        png = handedPng();
        assertQuads(png, B, R_, Y, G);
        assertTrue(png.sameAs(AppState.document.getCurrentLayer().thumbnail));

        Bitmap old = AppState.document.getCurrentLayer().thumbnail;
        AppDriver.click(editor, R.id.mItemChangeImage); // mode 11: the layer's picture is replaced
        crop = AppDriver.answerGallery(editor, file(AppDriver.quadrants(300, 300), "other.png"));
        editor = AppDriver.cropOk(crop);
        assertEquals(2, AppState.document.getLayerCount());
        png = handedPng();
        // The replacing 300x300 picture is fitted to the old layer's size, and the layer count
        // stays 2.
        assertSize(png, old.getWidth(), old.getHeight());
        assertQuads(png, R_, G, B, Y);
        assertTrue(png.sameAs(AppState.document.getCurrentLayer().thumbnail));
    }

    @Test
    public void load_exifTurnedPhotoUprightBadFileRefusedAndBackWhereTheScreenCameFrom() throws Exception {
        MainEditScreen editor = AppDriver.blankProject();
        AppDriver.menu(editor, R.id.action_select_picture);
        PictureLoadRotateCropSaveScreen crop = AppDriver.answerGallery(editor, file(AppDriver.quadrants(100, 300), "layer.png"));
        // The action-bar home item leaves the crop screen and returns to the editor with no layer
        // added.
        AppDriver.menu(crop, android.R.id.home);
        AppDriver.next(crop, MainEditScreen.class);
        assertEquals(1, AppState.document.getLayerCount());

        MainActivity main = AppDriver.launchPastIntro(); // a camera JPEG stored sideways, EXIF orientation 90: loaded upright
        AppDriver.clickText(main, "Select picture");
        File jpeg = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 200x100 quadrant picture at JPEG quality 100, so colours stay near their true
            // values for assertNear.
            AppDriver.quadrants(200, 100).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(jpeg.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        crop = AppDriver.answerGallery(main, Uri.fromFile(jpeg));
        // The sideways JPEG is turned upright on load, so 200x100 becomes 100x200.
        assertSize(crop.cropView.sourceBitmap, 100, 200);
        // Turned clockwise, blue from the bottom left ends in the top left, and green from the top
        // right ends in the bottom right.
        assertNear(B, crop.cropView.sourceBitmap.getPixel(25, 50));
        assertNear(G, crop.cropView.sourceBitmap.getPixel(75, 150));
        // Back returns to the start screen, checked by next on the following line.
        crop.onBackPressed();

        main = AppDriver.next(crop, MainActivity.class);
        AppDriver.clickText(main, "Select picture");
        File notAPicture = new File(main.getCacheDir(), "notes.png");
        // Plain text saved under a .png name. Loading it must fail with a toast and return to the
        // start screen.
        java.nio.file.Files.write(notAPicture.toPath(), "no picture".getBytes());
        crop = AppDriver.answerGallery(main, Uri.fromFile(notAPicture));
        assertEquals(crop.getString(R.string.could_not_load_picture), ShadowToast.getTextOfLatestToast());
        AppDriver.next(crop, MainActivity.class);
    }

    @Test
    public void cropHandles_keep32PxAndTheRectangleOnThePicture() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[1]);
        ImageViewForPictureLoadRotateCrop v = crop.cropView;
        int w = v.workBitmap.getWidth(), h = v.workBitmap.getHeight();
        AppDriver.menu(crop, R.id.action_crop);
        // Drags the bottom-right handle from (w, h) to (20, 20). That would leave sides under 32
        // px, so the rectangle stays the full bitmap.
        jump(v, w, h, 20, 20); // under 32 px: refused
        assertEquals(new android.graphics.Rect(0, 0, w, h), v.cropRect);
        // A 40x40 rectangle is large enough and is kept within 2 px.
        jump(v, w, h, 40, 40);
        assertEquals(40, v.cropRect.right, 2);
        assertEquals(40, v.cropRect.bottom, 2);
        // Starting at (20, 20), inside the 40x40 rectangle, moves the whole rectangle by (w, 50).
        // The x move would leave the picture and is stopped at left 0, while the y move lands the
        // top at 50.
        jump(v, 20, 20, 20 + w, 70); // the centre: blocked on x at the edge, moved on y
        assertEquals(0, v.cropRect.left);
        assertEquals(50, v.cropRect.top, 2);
        AppDriver.cropOk(crop);
        assertSize(handedPng(), v.cropRect.width(), v.cropRect.height());
        // The moved rectangle lies in the red top-left quadrant, so the PNG starts red.
        assertEquals(Integer.toHexString(R_), Integer.toHexString(handedPng().getPixel(5, 5)));

        crop = openCrop(SHAPES[1]);
        AppDriver.menu(crop, R.id.action_crop);
        AppDriver.clickText(crop, "Right"); // turning leaves crop mode
        assertFalse(crop.cropView.isCropMode());
    }

    /** One finger from work pixel a straight to work pixel b. */
    static void jump(ImageViewForPictureLoadRotateCrop v, float ax, float ay, float bx, float by) {
        // Unlike drag, only one MOVE is sent, so the whole displacement arrives in a single step.
        float[] a = onView(v, ax, ay), b = onView(v, bx, by);
        touch(v, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(v, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(v, MotionEvent.ACTION_UP, b[0], b[1]);
    }

    @Test
    public void longSide_comesFromTheStoredMaxPictureSize() throws Exception {
        int[] wide = {1600, 400};
        AppState.maxPictureSize = 800; // stored by an earlier OK at preset S
        // With a stored maximum of 800, the 1600x400 source's work bitmap is 800 wide.
        assertEquals(800, openCrop(wide).cropView.workBitmap.getWidth());
        AppState.maxPictureSize = 1000; // a custom size: only a premium user's picture takes it
        // For a free user the stored 1000 is not used; the work bitmap then comes out 1200 wide.
        assertEquals(1200, openCrop(wide).cropView.workBitmap.getWidth());
    }

    @Test
    public void resolutionDialog_convertsUnitsKeepsTheAspectAndRefusesBadValues() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[1]);
        int w = crop.cropView.workBitmap.getWidth(), h = crop.cropView.workBitmap.getHeight();
        // A zero width is refused with a toast, and the dialog stays open.
        Dialog d = custom(crop, "0", "10", null);
        assertTrue(d.isShowing());
        assertEquals(crop.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        d.dismiss();

        d = custom(crop, null, null, "mm");
        // The default width in mm at 72 dpi, rounded to hundredths. For example, w = 150 gives 150
        // × 2540 / 72 = 5291.67, rounded to 5292, so 52.92.
        assertEquals(String.valueOf(Math.round(w * 2540 / 72.0) / 100.0), text(d, R.id.etWidth));
        ((EditText) d.findViewById(R.id.etDpi)).setText("254");
        ((android.widget.CheckBox) d.findViewById(R.id.cbKeepAspect)).setChecked(true);
        ((EditText) d.findViewById(R.id.etWidth)).setText("100"); // 100 mm at 254 dpi
        // 100 mm at 254 dpi is 100 / 25.4 × 254 = 1000 px. Keep aspect derives the height as 1000
        // × h / w.
        AppDriver.clickInDialog("OK");
        AppDriver.assertPremiumOffer();
        AppDriver.unlock();
        assertSize(crop.cropView.workBitmap, 1000, 1000 * h / w);
        assertEquals(3, crop.cropView.sampleSize);
        // The dpi typed in the dialog reaches the crop view.
        assertEquals(254, crop.cropView.resolutionDpi, 0);
    }

    @Test
    public void scaleBar_actsOnlyWhileDraggedAndNeverUncovers() throws Exception {
        PictureLoadRotateCropSaveScreen crop = openCrop(SHAPES[0]);
        ImageViewForPictureLoadRotateCrop v = crop.cropView;
        SeekBar sb = bar(crop, R.id.sbScale);
        float cover = v.getMatrixScale(v.imageMatrix);
        sb.setProgress(1595); // not a drag: ignored
        assertEquals(cover, v.getMatrixScale(v.imageMatrix), 0);
        // Dragging to the bar's right end must reach the maximum scale of 16.
        slide(sb, sb.getWidth() - 1f);
        assertEquals(16, v.getMatrixScale(v.imageMatrix), 0.01);
        slide(sb, 0);
        // Dragging back to the left end returns to the covering scale, because the bar cannot go
        // below it.
        assertEquals(cover, v.getMatrixScale(v.imageMatrix), cover / 50);
        AppDriver.frame(crop);
        assertTrue(covered(v.workBitmap));
    }

    /** A finger on the bar moved to x. */
    static void slide(SeekBar sb, float x) {
        float y = sb.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            t += 20;
            // DOWN lands at the bar's middle, then MOVE and UP go to x, so the bar sees a real
            // drag rather than a programmatic change.
            MotionEvent e = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? sb.getWidth() / 2f : x, y, 0);
            sb.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the bar's listeners and the view's redraw run before the caller reads the scale.
        AppDriver.settle();
    }
}
