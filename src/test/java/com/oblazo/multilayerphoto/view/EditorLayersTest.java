/*
 * Runs the editor's layer features from a fresh project and judges them by the composed canvas
 * bitmap and by the layers in AppState.document. Helpers add pictures through the gallery answer
 * and the crop screen, tap action-bar items only when enabled, tap layer-list rows, fill numeric
 * dialogs and dispatch touches. Long presses and row drags advance the main looper's clock through
 * idle. All steps in a test share one document, so each assertion depends on the order of the
 * steps before it. Canvas coordinates are those of a 1200-wide background.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.layers.AppState;
import app.layers2.Layer;

/** The editor's layer jobs (E1-E6, F3), tried from the start as a new user, on the canvas pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLayersTest {

    /** Adds the picture through the editor's gallery item and the crop screen. */
    static MainEditScreen addPicture(MainEditScreen ed, File picture) throws Exception {
        // Ends back in the editor with the new picture as the current layer.
        menu(ed, R.id.action_select_picture);
        return AppDriver.cropOk(AppDriver.answerGallery(ed, Uri.fromFile(picture)));
    }

    static File png(int w, int h, int color) throws Exception {
        // A temp PNG of one solid colour.
        return AppDriver.writePng(File.createTempFile("pic", ".png"), w, h, color);
    }

    /** A w x h picture in quadrants: red | green over blue | yellow. */
    static File quadrants(int w, int h) throws Exception {
        return AppDriver.writePng(AppDriver.quadrants(w, h), File.createTempFile("pic", ".png"));
    }

    /** Taps an action-bar item; it must be enabled, as a user could not tap it otherwise. */
    static void menu(MainEditScreen ed, int id) {
        // The failure message names the item's resource entry, so a disabled item is easy to
        // identify.
        assertTrue(ed.getResources().getResourceEntryName(id) + " enabled", ed.menu.findItem(id).isEnabled());
        AppDriver.menu(ed, id);
    }

    static Bitmap canvas(MainEditScreen ed) {
        // The editor's composed canvas; the tests read pixels from it rather than from the screen.
        return ed.photoView.drawLayers(false, null);
    }

    static Layer current() {
        return AppState.document.getCurrentLayer();
    }

    /** The canvas box of the whole layer, as the layer's matrix puts it. */
    static android.graphics.RectF bounds(Layer layer) {
        // The layer's thumbnail rectangle mapped by the document's matrix for that layer, in
        // canvas coordinates.
        android.graphics.RectF r = new android.graphics.RectF(0, 0, layer.thumbnail.getWidth(), layer.thumbnail.getHeight());
        AppState.document.computeMatrix(layer).mapRect(r);
        return r;
    }

    static int count() {
        return AppState.document.getLayerCount();
    }

    /**
     * Opaque ARGB values, so getPixel results compare exactly; a transparent pixel reads 0.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;

    /** Taps the layer's row in the layer list. */
    static void tapRow(MainEditScreen ed, int layerId) {
        // Layout must run first so the rows exist. The child index is the position minus the first
        // visible position, and the layer id is passed as the item id.
        AppDriver.layout(ed);
        LayerListView list = ed.findViewById(R.id.dlvLayers);
        int pos = AppState.document.indexOfLayerId(layerId);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, layerId);
        AppDriver.settle();
        // Confirms that the tap really changed the current layer.
        assertEquals(layerId, current().layerId);
    }

    /** Types a value into the numeric dialog the tap on view id opened, then taps OK. */
    static void enter(View tapped, String value) {
        // The dialog is looked up again after settle, so each call fills the dialog that this tap
        // opened.
        tapped.performClick();
        AppDriver.settle();
        ((EditText) AppDriver.dialog().findViewById(R.id.etText)).setText(value);
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
    }

    static void touch(View v, int action, float x, float y, long down) {
        // Event times come from uptime, which idle advances, while the caller keeps one down time
        // for the whole gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void idle(int ms) {
        // idleFor moves the paused main looper's clock forward, so long-press and drag timeouts
        // fire while the finger stays down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle();
    }

    @Test
    public void e1AddLayers() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        assertEquals(2, count());
        // The 128x64 picture fills the centre band of the canvas but not a point 100 px from the
        // top.
        assertEquals(RED, canvas(ed).getPixel(600, 600));
        assertEquals(0, canvas(ed).getPixel(600, 100));
        // The screen shows it too: red at the middle of the canvas view.
        int[] at = new int[2];
        ed.photoView.getLocationInWindow(at);
        // The same red must appear in the rendered window at the view's centre.
        assertEquals(RED, AppDriver.frame(ed).getPixel(at[0] + ed.photoView.getWidth() / 2, at[1] + ed.photoView.getHeight() / 2));

        menu(ed, R.id.action_add_text);
        assertEquals(2, current().type);
        menu(ed, R.id.action_add_shape);
        assertEquals(13, AppState.getMode());
        // OK commits the shape, which then covers the red at the centre.
        menu(ed, R.id.action_ok);
        assertEquals(3, current().type);
        assertNotEquals(RED, canvas(ed).getPixel(600, 600));
        menu(ed, R.id.action_add_blank_layer);
        // A blank layer spans the 1200-wide canvas and is transparent.
        assertEquals(1200, current().thumbnail.getWidth());
        assertEquals(0, current().thumbnail.getPixel(600, 600));

        tapRow(ed, 1);
        menu(ed, R.id.action_duplicate_layer);
        // Duplicating layer 1 copies its pixels; (64, 32) is the centre of the 128x64 picture.
        assertEquals(RED, current().thumbnail.getPixel(64, 32));
        tapRow(ed, 1);
        menu(ed, R.id.action_shadow_layer);
        // The shadow layer gets transparency 128 and a positive offset, and is placed at the index
        // right after layer 1's.
        assertEquals(128, current().transparency);
        assertTrue(current().posX > 0 && current().posY > 0);
        assertEquals(AppState.document.indexOfLayerId(1) + 1, AppState.document.getCurrentLayerIndex());

        // A free user meets the premium offer; no layer is added.
        tapRow(ed, 1);
        menu(ed, R.id.action_duplicate_layer_in_selection);
        AppDriver.assertPremiumOffer();
        menu(ed, R.id.action_extract_selection);
        AppDriver.assertPremiumOffer();
        // Background, red, text, shape, blank, duplicate and shadow make 7, so neither premium
        // item added a layer.
        assertEquals(7, count());

        // The other picture sources and the packs open their screens.
        int[] items = {R.id.action_take_picture, R.id.action_select_picture_filemanager, R.id.action_freepicsearch, R.id.action_add_sticker, R.id.action_add_overlay};
        // Each expected value is the started intent's component class name or, when the intent has
        // no component, its action.
        String[] opened = {"android.media.action.IMAGE_CAPTURE", FileManagerScreen.class.getName(), Intent.ACTION_VIEW, PackManagerScreen.class.getName(), PackManagerScreen.class.getName()};
        for (int i = 0; i < items.length; i++) {
            menu(ed, items[i]);
            Intent started = shadowOf(ed).getNextStartedActivity();
            assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
        // The camera asks for storage and camera: with the camera denied, no photo is taken.
        ed.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, new int[]{0, 0, -1});
        assertNull(shadowOf(ed).getNextStartedActivity());
        assertEquals(ed.getString(R.string.sorry_need_permission__camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e2LayerStack() throws Exception {
        // Blue is added last, over red.
        MainEditScreen ed = addPicture(addPicture(AppDriver.blankProject(), png(128, 64, RED)), png(64, 128, BLUE));
        assertEquals(BLUE, canvas(ed).getPixel(600, 600));
        tapRow(ed, 1);
        // With red selected, red still shows at the left, where the narrower blue picture does not
        // reach.
        assertEquals(RED, canvas(ed).getPixel(100, 600));

        // A long press on the canvas selects the topmost layer under the finger.
        float[] at = {600, 100};
        // Canvas point (600, 100) mapped to view pixels through the editor's view matrix.
        ed.photoView.viewMatrix.mapPoints(at);
        long t = SystemClock.uptimeMillis();
        touch(ed.photoView, MotionEvent.ACTION_DOWN, at[0], at[1], t);
        // Holding for 1000 ms lets the long press fire. Only blue reaches that point, so layer 2
        // is selected.
        idle(1000);
        touch(ed.photoView, MotionEvent.ACTION_UP, at[0], at[1], t);
        AppDriver.settle();
        assertEquals(2, current().layerId);

        // Dragging the top row below the next one puts red on top.
        AppDriver.layout(ed);
        LayerListView list = ed.findViewById(R.id.dlvLayers);
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, t);
        idle(1000);
        // Moves in 10 px steps, with 20 ms idle between them, to one and a half row heights, past
        // the middle of the next row.
        for (int dy = 10; dy <= row.getHeight() * 1.5; dy += 10) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + dy, t);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, t);
        idle(1000);
        // Ids read top to bottom: red (1) is now above blue (2).
        assertEquals("[1, 2, 0]", ids());
        assertEquals(RED, canvas(ed).getPixel(600, 600));

        tapRow(ed, 2);
        menu(ed, R.id.action_move_layer_to_top);
        // To top gives [2, 1, 0], down gives [1, 2, 0], to bottom gives [1, 0, 2], and up gives
        // [1, 2, 0] again.
        assertEquals("[2, 1, 0]", ids());
        menu(ed, R.id.action_move_layer_down);
        assertEquals("[1, 2, 0]", ids());
        menu(ed, R.id.action_move_layer_to_bottom);
        assertEquals("[1, 0, 2]", ids());
        menu(ed, R.id.action_move_layer_up);
        assertEquals("[1, 2, 0]", ids());

        tapRow(ed, 1);
        AppDriver.click(ed, R.id.ivLayerVisible);
        // A hidden layer leaves that pixel transparent; a second tap shows it again.
        assertEquals(0, canvas(ed).getPixel(100, 600));
        AppDriver.click(ed, R.id.ivLayerVisible);
        assertEquals(RED, canvas(ed).getPixel(100, 600));

        AppDriver.click(ed, R.id.ivLayerLock);
        // While locked, the rotate step leaves the angle at 0.
        AppDriver.click(ed, R.id.mItemRotateStepR);
        assertEquals(0, current().angle, 0);
        AppDriver.click(ed, R.id.ivLayerLock);

        menu(ed, R.id.action_duplicate_layer);
        menu(ed, R.id.action_remove_layer);
        // Removing the duplicate selects layer 0 and leaves the order unchanged.
        assertEquals(0, current().layerId);
        assertEquals("[1, 2, 0]", ids());

        tapRow(ed, 1);
        // Merging red down into blue leaves 2 layers, and one thumbnail holds both colours.
        menu(ed, R.id.action_merge_down);
        assertEquals(2, count());
        Bitmap merged = current().thumbnail;
        assertEquals(RED, merged.getPixel(100, 600));
        assertEquals(BLUE, merged.getPixel(600, 100));
        assertEquals(RED, merged.getPixel(600, 600));

        menu(ed, R.id.action_merge_all);
        AppDriver.clickInDialog(ed.getString(R.string.yes));
        // Answering yes here leaves 3 layers; answering no afterwards leaves only 1, and blue
        // still shows.
        assertEquals(3, count());
        assertEquals(RED, current().thumbnail.getPixel(600, 600));
        menu(ed, R.id.action_merge_all);
        AppDriver.clickInDialog(ed.getString(R.string.no));
        assertEquals(1, count());
        assertEquals(BLUE, canvas(ed).getPixel(600, 100));

        menu(ed, R.id.action_add_text);
        // Rasterizing the text changes its type to 1 without adding a layer.
        AppDriver.click(ed, R.id.mItemRasterizeText);
        assertEquals(1, current().type);
        assertEquals(2, count());
    }

    @Test
    public void e3LayerProperties() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        menu(ed, R.id.action_add_shape);
        menu(ed, R.id.action_ok);
        // The shape goes under the red layer, so it can serve as a clipping mask for red.
        menu(ed, R.id.action_move_layer_down);
        tapRow(ed, 1);
        AppDriver.click(ed, R.id.ivLayerProperties);
        Dialog props = AppDriver.dialog();
        enter(props.findViewById(R.id.ivNameEdit), "Sunset");
        enter(props.findViewById(R.id.ivPositionXedit), "-500");
        enter(props.findViewById(R.id.ivPositionYedit), "100");
        enter(props.findViewById(R.id.ivScaleEdit), "4.6875");
        enter(props.findViewById(R.id.ivAngleEdit), "90");
        ((Spinner) props.findViewById(R.id.spinGroup)).setSelection(3);
        ViewGroup masks = props.findViewById(R.id.llClippingMaskList);
        // Each clipping-mask choice is found by its view tag; "S-2" names the mask that red's
        // clippingMask must hold.
        masks.findViewWithTag("S-2").performClick();
        AppDriver.settle();
        props.findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        Layer red = current();
        // A single string compares all typed values at once and shows every field if one differs.
        assertEquals("Sunset -500.0 100.0 4.6875 4.6875 90.0 3 S-2", red.name + " " + red.posX + " " + red.posY + " " + red.scaleX + " " + red.scaleY + " " + red.angle + " " + red.group + " " + red.clippingMask);
        // 600x300 turned upright around (100,700), clipped to the circle below it.
        assertEquals(RED, canvas(ed).getPixel(100, 600));
        assertNotEquals(RED, canvas(ed).getPixel(20, 990));

        // A blend mode other than normal is premium: the free user meets the offer, nothing changes.
        AppDriver.click(ed, R.id.ivLayerProperties);
        ((Spinner) AppDriver.dialog().findViewById(R.id.spinBlendingMode)).setSelection(10);
        AppDriver.settle();
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        AppDriver.assertPremiumOffer();
        // After the offer, the blend mode stays 0.
        assertEquals(0, current().blendMode);
    }

    @Test
    public void e4Geometry() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), quadrants(128, 64));
        Layer layer = current();

        AppDriver.click(ed, R.id.mItemRotateStepR);
        // Two left steps from +step wrap to 360 − step rather than going negative.
        assertEquals(AppState.rotateStep, layer.angle, 0);
        AppDriver.click(ed, R.id.mItemRotateStepL);
        AppDriver.click(ed, R.id.mItemRotateStepL);
        assertEquals(360 - AppState.rotateStep, layer.angle, 0);
        AppDriver.click(ed, R.id.mItemRotate0);
        assertEquals(0, layer.angle, 0);

        AppDriver.click(ed, R.id.mItemFlipH);
        // Flipping horizontally brings green from the top right to the top left; flipping
        // vertically then brings yellow from the bottom right.
        assertEquals(GREEN, layer.thumbnail.getPixel(0, 0));
        AppDriver.click(ed, R.id.mItemFlipV);
        assertEquals(YELLOW, layer.thumbnail.getPixel(0, 0));
        assertEquals(YELLOW, canvas(ed).getPixel(100, 350));

        // Resizing is premium: the free user meets the offer after the size dialog.
        AppDriver.click(ed, R.id.mItemResize);
        ((EditText) AppDriver.dialog().findViewById(R.id.etWidth)).setText("64");
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        AppDriver.assertPremiumOffer();
        // The refused resize leaves the 128 px width.
        assertEquals(128, layer.thumbnail.getWidth());

        // Cropping the left half away keeps the rest where it was on the canvas.
        AppDriver.click(ed, R.id.mItemCrop);
        // Cutting 64 px from the left leaves the right half: blue above red after both flips.
        enter(ed.findViewById(R.id.ivL), "64");
        menu(ed, R.id.action_ok);
        assertEquals(64, layer.thumbnail.getWidth());
        // Blue still shows right of centre, and the removed left half shows nothing.
        assertEquals(BLUE, canvas(ed).getPixel(900, 350));
        assertEquals(0, canvas(ed).getPixel(300, 350));

        // X:Y squeezes the height to half.
        AppDriver.click(ed, R.id.mItemXYaspect);
        ((SeekBar) ed.findViewById(R.id.sbXYaspect)).setProgress(76);
        AppDriver.settle();
        menu(ed, R.id.action_ok);
        // Squeezing the height leaves a transparent top band at y = 8, with blue still at y = 20.
        assertEquals(0, layer.thumbnail.getPixel(32, 8));
        assertEquals(BLUE, layer.thumbnail.getPixel(32, 20));

        Bitmap before = layer.thumbnail;
        AppDriver.click(ed, R.id.mItemPerspective);
        ((SeekBar) ed.findViewById(R.id.sbPerspectiveH)).setProgress(90);
        AppDriver.settle();
        menu(ed, R.id.action_ok);
        // Compared against the previous thumbnail, to show that perspective and warp change the
        // pixels.
        assertTrue(!before.sameAs(layer.thumbnail));
        before = layer.thumbnail;
        AppDriver.click(ed, R.id.mItemWarp);
        ((ViewGroup) ed.findViewById(R.id.llWarpModeList)).getChildAt(4).performClick();
        AppDriver.settle();
        menu(ed, R.id.action_ok);
        assertTrue(!before.sameAs(layer.thumbnail));

        AppDriver.click(ed, R.id.mItemAlignEtc);
        AppDriver.click(ed, R.id.ivAlignLeft);
        // Align left puts the layer's mapped left edge at canvas x 0.
        assertEquals(0, bounds(layer).left, 0.01);
        ((SeekBar) ed.findViewById(R.id.sbRotate)).setProgress(270);
        ((SeekBar) ed.findViewById(R.id.sbSize)).setProgress(50);
        menu(ed, R.id.action_ok);
        // Rotate progress 270 gives an angle of 90, and the size bar shrinks the scale below 9.
        assertEquals(90, layer.angle, 0);
        assertTrue(layer.scaleX < 9);
        // Leaving the tool by Back puts the layer back where it was.
        double x = layer.posX;
        AppDriver.click(ed, R.id.mItemAlignEtc);
        AppDriver.click(ed, R.id.ivAlignRight);
        // The whole scaled layer ends exactly on the canvas edge, and Fit height fills the height.
        Bitmap bg = AppState.document.getBackgroundLayer().thumbnail;
        // Align right puts the mapped right edge on the background's width.
        assertEquals(bg.getWidth(), bounds(current()).right, 0.01);
        AppDriver.click(ed, R.id.ivScaleHeight);
        assertEquals(bg.getHeight(), bounds(current()).height(), 0.01);
        // The home item acts as Back and undoes the alignment.
        shadowOf(ed).clickMenuItem(android.R.id.home);
        AppDriver.settle();
        assertEquals(x, current().posX, 0);

        // The background: cropped to 1200x600, then turned a quarter.
        tapRow(ed, 0);
        AppDriver.click(ed, R.id.mItemCrop);
        // Cropping the bottom to 599 turns the background into 1200x600.
        enter(ed.findViewById(R.id.ivB), "599");
        menu(ed, R.id.action_ok);
        AppDriver.click(ed, R.id.mItemRotate90Left);
        // The quarter turn swaps the sides to 600x1200.
        assertEquals(600, current().thumbnail.getWidth());
        assertEquals(1200, current().thumbnail.getHeight());
    }

    @Test
    public void twistTurnsTheLayerAlsoAfterTheFirstFingerIsReplaced() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        View v = ed.photoView;
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // A (id 0) and B (id 1) go down, A lifts, and C goes down where A was, taking the free id 0.
        CropJobsTest.touch(v, MotionEvent.ACTION_DOWN, cx - 100, cy);
        CropJobsTest.touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // Without index bits, ACTION_POINTER_UP lifts pointer index 0, which is A.
        CropJobsTest.touch(v, MotionEvent.ACTION_POINTER_UP, cx - 100, cy, cx + 100, cy);
        // Again with index 0, the new pointer is C, at A's old spot.
        CropJobsTest.touch(v, MotionEvent.ACTION_POINTER_DOWN, cx - 100, cy, cx + 100, cy);
        // C and B turn 30 degrees clockwise about the centre, at the same distance.
        for (int a = 0; a <= 30; a += 5) {
            // Seven moves, from 0 to 30 degrees in steps of 5, keep both fingers 100 px from the
            // centre on opposite sides.
            float dx = 100 * (float) Math.cos(Math.toRadians(a)), dy = 100 * (float) Math.sin(Math.toRadians(a));
            CropJobsTest.touch(v, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        // The layer turns with the fingers to within half a degree.
        assertEquals(30, current().angle, 0.5);
    }

    @Test
    public void e5History() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), quadrants(128, 64));
        AppDriver.click(ed, R.id.mItemFlipH);
        assertEquals(GREEN, canvas(ed).getPixel(100, 350));
        // Two history steps: the flip, then hiding the layer.
        AppDriver.click(ed, R.id.ivLayerVisible);
        assertEquals(0, canvas(ed).getPixel(100, 350));

        menu(ed, R.id.action_history_undo);
        assertEquals(GREEN, canvas(ed).getPixel(100, 350));
        menu(ed, R.id.action_history_undo);
        // The first undo shows the layer again; the second undo unflips it, so red returns to the
        // top left.
        assertEquals(RED, canvas(ed).getPixel(100, 350));
        menu(ed, R.id.action_history_redo);
        assertEquals(GREEN, canvas(ed).getPixel(100, 350));

        menu(ed, R.id.action_history);
        ViewGroup rows = AppDriver.dialog().findViewById(R.id.llList);
        // Four rows; the flipped state, marked with "> ", is the current entry.
        assertEquals(4, rows.getChildCount());
        assertEquals("> " + ed.getString(R.string.flip_horizontal), ((TextView) rows.getChildAt(2).findViewById(R.id.tvText)).getText().toString());
        // Tapping the first row goes back to the blank project with one layer and leaves redo
        // enabled.
        rows.getChildAt(0).performClick();
        AppDriver.settle();
        assertEquals(1, count());
        assertTrue(ed.menu.findItem(R.id.action_history_redo).isEnabled());
    }

    @Test
    public void e6ClippingTemplate() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        menu(ed, R.id.action_clipping_template);
        assertEquals(22, AppState.getMode());
        ((ViewGroup) ed.findViewById(R.id.llTemplateList)).getChildAt(0).performClick();
        ((SeekBar) ed.findViewById(R.id.sbCols)).setProgress(1);
        ((SeekBar) ed.findViewById(R.id.sbBorder)).setProgress(5);
        ((SeekBar) ed.findViewById(R.id.sbSpacing)).setProgress(10);
        AppDriver.settle();
        menu(ed, R.id.action_ok);
        assertEquals(2, AppState.document.getClippingGridCols());

        // The picture clipped to the right cell: 60 px border, 120 px between the cells.
        AppDriver.click(ed, R.id.ivLayerProperties);
        ((ViewGroup) AppDriver.dialog().findViewById(R.id.llClippingMaskList)).findViewWithTag("CT-1").performClick();
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        Bitmap c = canvas(ed);
        // The 1200 px width, less two 60 px borders and one 120 px gap, leaves two 480 px cells:
        // 60–540 and 660–1140. So 900 is red, while 300, 630 (the gap) and 1170 (the border) are
        // empty.
        assertEquals(RED, c.getPixel(900, 600));
        assertEquals(0, c.getPixel(300, 600));
        assertEquals(0, c.getPixel(630, 600));
        assertEquals(0, c.getPixel(1170, 600));

        // The last entry is preset 14: cell 1 is now the top middle one (x 33-67 %, y 0-50 %).
        menu(ed, R.id.action_clipping_template);
        ViewGroup list = ed.findViewById(R.id.llTemplateList);
        // The list holds 15 templates, indices 0 to 14.
        assertEquals(15, list.getChildCount());
        list.getChildAt(14).performClick();
        menu(ed, R.id.action_ok);
        assertEquals(14, AppState.document.getClippingTemplateId());
        c = canvas(ed);
        // On the 1200 px canvas the top middle cell spans x 400–800 and y 0–600. So (600, 400) is
        // red, while (600, 800) and (200, 400) are empty.
        assertEquals(RED, c.getPixel(600, 400));
        assertEquals(0, c.getPixel(600, 800));
        assertEquals(0, c.getPixel(200, 400));
    }

    @Test
    public void f3SaveAndLoadProject() throws Exception {
        MainEditScreen ed = addPicture(AppDriver.blankProject(), png(128, 64, RED));
        AppDriver.click(ed, R.id.ivLayerProperties);
        Dialog props = AppDriver.dialog();
        enter(props.findViewById(R.id.ivPositionXedit), "-200");
        props.findViewById(R.id.positiveButton).performClick();
        AppDriver.settle();
        menu(ed, R.id.action_add_text);
        AppDriver.click(ed, R.id.ivLayerLock);
        menu(ed, R.id.action_add_shape);
        menu(ed, R.id.action_ok);
        menu(ed, R.id.action_move_layer_to_bottom);
        // The summary and the canvas are captured before saving, to be compared after loading.
        String saved = summary();
        Bitmap picture = canvas(ed);

        menu(ed, R.id.action_finish);
        FinishScreen finish = AppDriver.next(ed, FinishScreen.class);
        AppDriver.click(finish, R.id.mItemSaveProject);
        Intent create = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File file = File.createTempFile("project", ".multilayerphoto");
        // Answers the create-document request with a temp file's Uri, so saving writes there.
        shadowOf(finish).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.settle();
        assertEquals(finish.getString(R.string.file_saved_successfully), ShadowToast.getTextOfLatestToast());

        MainActivity main = AppDriver.launchPastIntro();
        AppDriver.clickText(main, "Load project");
        // Answers the start screen's open request with the same file.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.settle();
        ed = AppDriver.next(main, MainEditScreen.class);
        assertEquals(saved, summary());
        // The loaded project must match the saved one in every layer field and in every canvas
        // pixel.
        assertTrue(picture.sameAs(canvas(ed)));
    }

    /** Every layer's kind, place and properties, top to bottom. */
    static String summary() {
        StringBuilder s = new StringBuilder();
        // Lists the layers in the document's order, one line per layer.
        for (Layer l : AppState.document.getLayers())
            s.append(l.layerId).append(' ').append(l.type).append(' ').append(l.name).append(' ').append(l.posX).append(' ').append(l.posY)
                    .append(' ').append(l.scaleX).append(' ').append(l.angle).append(' ').append(l.visible).append(' ').append(l.locked)
                    .append(' ').append(l.group).append(' ').append(l.clippingMask).append(' ').append(l.transparency)
                    .append(' ').append(l.text).append(' ').append(l.data).append('\n');
        return s.toString();
    }

    static String ids() {
        StringBuilder s = new StringBuilder();
        // Puts "[" before the first id and ", " before each later id. For example: [2, 1, 0].
        for (Layer l : AppState.document.getLayers()) s.append(s.length() == 0 ? "[" : ", ").append(l.layerId);
        return s.append(']').toString();
    }
}
