/*
 * Drives painting, selections and colour picking by sending touch events to the editor's photo
 * view, after open() has built a square picture and started the editor with it. Positions are
 * given as fractions of the picture: touch() turns them into picture pixels with w and then into
 * view coordinates with the view's viewMatrix. Results are read from three bitmaps: the current
 * layer's thumbnail, which changes only after OK; the photo view's overlay bitmap, which holds
 * work in progress; and the alpha of the selection mask. Every test must call open() first, since
 * it sets ed and w, which all the helpers use.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import app.layers.AppState;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs P1 (painting), P2 (selections) and P8 (colour picking), each from the start screen with a
 * picture from the gallery, through the editor's buttons, the AmbilWarna dialog and touches on the
 * canvas. Points are given as fractions of the (square) picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintJobsTest {
    /**
     * WHITE is -1, which is 0xFFFFFFFF as an int.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = -1, BLACK = 0xFF000000;
    /**
     * Set by open(): the editor under test and the picture's width in pixels.
     */
    MainEditScreen ed;
    int w;

    /** A 256 px picture: blue left half, white right half (the bottom right quarter transparent). */
    void open(boolean clearCorner, int... greys) throws Exception {
        // With greys, the picture is cut into equal vertical bands, one for each grey, and x *
        // greys.length / 256 picks the band. With four greys each band is 64 px wide, and x = 100
        // gives 400 / 256 = 1, the second grey.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++)
                b.setPixel(x, y, greys.length > 0 ? Color.rgb(greys[x * greys.length / 256], greys[x * greys.length / 256], greys[x * greys.length / 256])
                        : x < 128 ? BLUE : clearCorner && y >= 128 ? 0 : WHITE);
        AppState.maxPictureSize = 1200; // stored by an earlier OK: the picture keeps its 256 px, whatever ran before
        ed = AppDriver.pictureProject(b);
        // The width is read back from the background layer, and every fraction is scaled by it;
        // the picture is square, so w also serves for y.
        w = AppState.document.getBackgroundLayer().thumbnail.getWidth();
    }

    void click(int id) {
        AppDriver.click(ed, id);
    }

    void menu(int id) {
        AppDriver.menu(ed, id);
    }

    void touch(int action, double fx, double fy) {
        // A fraction times w gives picture pixels, and viewMatrix maps them onto the view; both
        // event times are the same, and the meta state is 0.
        float[] p = {(float) (fx * w), (float) (fy * w)};
        ed.photoView.viewMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        ed.photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
        // Settling after every event lets the view's handlers run before the next touch.
        AppDriver.settle();
    }

    void tap(double fx, double fy) {
        touch(MotionEvent.ACTION_DOWN, fx, fy);
        touch(MotionEvent.ACTION_UP, fx, fy);
    }

    /** A finger moved through the points (x, y pairs), sampled every 1/100 of the picture. */
    void stroke(double... xy) {
        // Each segment gets 100 moves per whole picture length, but at least one, and the last
        // move lands exactly on the segment's end. From (.1, .25) to (.4, .25) the length is .3,
        // which makes 30 moves.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            for (int s = 1, n = (int) Math.max(1, 100 * Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1])); s <= n; s++)
                touch(MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * s / n, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / n);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    void square(double x0, double y0, double x1, double y1) {
        // The lasso path runs through the four corners in order and is not drawn back to the first
        // one.
        stroke(x0, y0, x1, y0, x1, y1, x0, y1);
    }

    int at(Bitmap b, double fx, double fy) {
        // Truncates to whole pixels; a fraction of 1 would give w, one past the last pixel, which
        // is why the drags start at 1 - 1/w.
        return b.getPixel((int) (fx * w), (int) (fy * w));
    }

    int layer(double fx, double fy) {
        return at(AppState.document.getCurrentLayer().thumbnail, fx, fy);
    }

    int overlay(double fx, double fy) {
        return at(ed.photoView.overlayState.bitmap, fx, fy);
    }

    int mask(double fx, double fy) {
        return Color.alpha(at(AppState.selectionMask.bitmap, fx, fy));
    }

    void drag(int seekBar, int progress) {
        SeekBar bar = ed.findViewById(seekBar);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener's stop handler is
        // called here directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppDriver.settle();
    }

    /** A new rectangle selection: the top left quarter, by its bottom right handle. */
    void rectangle() {
        // The old selection is cleared first; the frame lets the view draw the handles. The drag
        // starts on the last pixel, where the handle sits, and ends at the centre.
        click(R.id.mItemSelectClear);
        click(R.id.mItemSelectionRectangle);
        AppDriver.frame(ed);
        stroke(1 - 1.0 / w, 1 - 1.0 / w, .5, .5);
        menu(R.id.action_ok);
    }

    /** A free user meets the premium offer (the product chooser) and nothing else happens. */
    void gate(int item) {
        // A copy of the layer is taken before the click, so it can prove afterwards that the layer
        // did not change.
        Bitmap before = Bitmap.createBitmap(AppState.document.getCurrentLayer().thumbnail);
        click(item);
        AppDriver.assertPremiumOffer();
        assertTrue(before.sameAs(AppState.document.getCurrentLayer().thumbnail));
    }

    @Test
    public void p1PaintEraseRestoreCloneFillsAndBrushOptions() throws Exception {
        open(false);
        click(R.id.mItemPaint);
        click(R.id.flBrushColorIn);
        // Picks the colour that the assertions below read back as RED.
        AppDriver.pickColour(0, 1, 0, true);
        stroke(.1, .25, .4, .25);
        assertEquals(RED, overlay(.25, .25));
        assertEquals("nothing is committed before OK", BLUE, layer(.25, .25));
        // Undo and redo act on the overlay, before anything is committed.
        menu(R.id.action_undo);
        assertEquals(BLUE, overlay(.25, .25));
        menu(R.id.action_redo);
        assertEquals(RED, overlay(.25, .25));
        click(R.id.ivModeErase);
        stroke(.1, .25, .4, .25);
        // Erasing clears the overlay to transparent; restoring brings back the layer's own blue.
        assertEquals(0, overlay(.25, .25));
        click(R.id.ivModeRestore);
        stroke(.1, .25, .4, .25);
        assertEquals(BLUE, overlay(.25, .25));

        click(R.id.ivModeCloneStamp);
        click(R.id.ivCloneStampSource);
        // The clone source is set by a tap in the blue half, so painting in the white half copies
        // blue.
        tap(.25, .6);
        stroke(.7, .6, .8, .6);
        assertEquals("cloned from the blue half", BLUE, overlay(.75, .6));

        click(R.id.ivModePaint);
        ((Spinner) ed.findViewById(R.id.spinBlendingMode)).setSelection(1);
        AppDriver.settle();
        // Blending mode 1 turns red painted over blue into black, as the assertion below states.
        stroke(.1, .75, .4, .75);
        assertEquals("red darkens blue to black", BLACK, overlay(.25, .75));
        ((Spinner) ed.findViewById(R.id.spinBlendingMode)).setSelection(0);
        ((SeekBar) ed.findViewById(R.id.sbTransparency)).setProgress(155);
        AppDriver.settle();
        tap(.75, .9);
        // Red at alpha 100 over white: red stays 255, and green becomes 255 × (255 - 100) / 255 =
        // 155.
        assertEquals(255, Color.red(overlay(.75, .9)));
        assertEquals("alpha 100 over white", 155, Color.green(overlay(.75, .9)), 3);
        ((SeekBar) ed.findViewById(R.id.sbTransparency)).setProgress(0);
        ((SeekBar) ed.findViewById(R.id.sbSize)).setProgress(40);
        ((ViewGroup) ed.findViewById(R.id.llBrushList)).getChildAt(4).performClick();
        // Size 40 with the fifth brush: its centre stays white, and 20 px to the right, half the
        // size, is red.
        AppDriver.settle();
        tap(.75, .4);
        assertEquals("the ring brush leaves its centre", WHITE, overlay(.75, .4));
        assertEquals(RED, overlay(.75 + 20.0 / w, .4));
        menu(R.id.action_ok);
        // OK commits the overlay to the layer.
        assertEquals(BLACK, layer(.25, .75));
        assertEquals(BLUE, layer(.75, .6));

        click(R.id.mItemPaint);
        click(R.id.ivFill);
        // A fill tapped on white fills only the white area, which is connected, and leaves the
        // blue half alone.
        tap(.9, .1);
        assertEquals(RED, overlay(.9, .1));
        assertEquals(BLUE, overlay(.25, .1));
        click(R.id.ivModeErase);
        click(R.id.ivFill);
        // An erase fill clears the connected blue area to transparent.
        tap(.25, .1);
        assertEquals(0, overlay(.25, .1));
        assertEquals(RED, overlay(.9, .1));
        click(R.id.ivModeRestore);
        click(R.id.ivFill);
        assertEquals(20, AppState.getMode());
        // A restore fill on the cleared area brings back the layer's blue.
        tap(.25, .1);
        menu(R.id.action_ok);
        assertEquals(BLUE, layer(.25, .1));
        assertEquals(RED, layer(.9, .1));

        click(R.id.mainEditTabSelection);
        click(R.id.mItemSelectionLasso);
        // Lasso around the band from .1 to .4 across and from .3 to .45 down.
        square(.1, .3, .4, .45);
        menu(R.id.action_ok);
        click(R.id.mainEditTabLayer);
        click(R.id.mItemPaint);
        click(R.id.ivInSelection);
        // Painting in the selection: the stroke runs past both sides of the selection, and only
        // the part inside it changes.
        stroke(.02, .375, .48, .375);
        assertEquals(RED, overlay(.25, .375));
        assertEquals("outside the selection", BLUE, overlay(.05, .375));
    }

    @Test
    public void p2SelectionToolsMarkTheirPixelsAndFillsChangeOnlyThem() throws Exception {
        // This picture has a transparent bottom right corner, which the picture-to-selection step
        // needs.
        open(true);
        click(R.id.mainEditTabSelection);
        // The mask has the picture's size and starts empty.
        assertEquals(w, AppState.selectionMask.bitmap.getWidth());
        assertEquals(0, mask(.25, .25));
        click(R.id.mItemSelectionPaint);
        stroke(.1, .1, .4, .1);
        menu(R.id.action_ok);
        // The painted stroke is fully selected, and the pixels next to it are not.
        assertEquals(255, mask(.25, .1));
        assertEquals(0, mask(.25, .2));
        click(R.id.mItemSelectionPaint);
        click(R.id.ivSelectPaintModeErase);
        stroke(.1, .1, .4, .1);
        menu(R.id.action_ok);
        assertEquals(0, mask(.25, .1));

        click(R.id.mItemSelectionMagicWand);
        // The wand tap on blue selects the whole left half. After the undo, the overlay shows
        // nothing at (.25, .9); the redo brings the wand's result back.
        tap(.25, .5);
        menu(R.id.action_undo);
        assertEquals(0, Color.alpha(overlay(.25, .9)));
        menu(R.id.action_redo);
        menu(R.id.action_ok);
        assertEquals(255, mask(.25, .9));
        assertEquals(0, mask(.75, .25));
        click(R.id.mItemSelectionMagicWand);
        // In minus mode the same tap takes the blue half back out of the selection.
        click(R.id.ivMagicWandMinus);
        tap(.25, .5);
        menu(R.id.action_ok);
        assertEquals(0, mask(.25, .9));

        click(R.id.mItemSelectionLasso);
        square(.1, .1, .4, .4);
        menu(R.id.action_ok);
        click(R.id.mItemSelectionLasso);
        // A minus lasso cuts a hole in the middle of the first square.
        click(R.id.ivSelectLassoMinus);
        square(.2, .2, .3, .3);
        menu(R.id.action_ok);
        assertEquals(255, mask(.15, .15));
        assertEquals("cut out", 0, mask(.25, .25));
        assertEquals(0, mask(.5, .5));
        click(R.id.mItemSelectInvert);
        assertEquals(255, mask(.25, .25));
        assertEquals(0, mask(.15, .15));
        click(R.id.mItemSelectClear);
        assertEquals(0, mask(.25, .25));
        click(R.id.mItemSelectAll);
        assertEquals(255, mask(.75, .75));
        // Picture to selection follows the picture's alpha, so the transparent corner stays
        // unselected.
        click(R.id.mItemPicToSelect);
        assertEquals(255, mask(.25, .75));
        assertEquals("the transparent corner", 0, mask(.75, .75));

        click(R.id.mItemSelectionShadowsMidtonesHighlights);
        // Highlights selects the white and leaves the blue out; OK without choosing a button
        // selects the shadows, which is the reverse.
        click(R.id.btnHighlights);
        menu(R.id.action_ok);
        assertEquals(255, mask(.75, .25));
        assertEquals(0, mask(.25, .25));
        click(R.id.mItemSelectionShadowsMidtonesHighlights);
        menu(R.id.action_ok);
        assertEquals("shadows", 0, mask(.75, .25));
        assertEquals(255, mask(.25, .25));

        rectangle();
        assertEquals(255, mask(.25, .25));
        assertEquals(0, mask(.75, .25));
        assertEquals(0, mask(.25, .75));
        click(R.id.mItemSelectionBlur);
        // A blur of 20 softens the edge, so the edge pixel is partly selected.
        drag(R.id.sbSelectionBlur, 20);
        menu(R.id.action_ok);
        assertTrue("soft edge", mask(.25, .5) > 0 && mask(.25, .5) < 255);
        rectangle();
        click(R.id.mItemSelectionExpandContract);
        // Expanding by 40 pushes the selection past x = .5.
        drag(R.id.sbSelectionExpandContract, 40);
        menu(R.id.action_ok);
        assertTrue("expanded", mask(.5 + 5.0 / w, .25) > 0);
        click(R.id.mItemSelectionGradient);
        AppDriver.frame(ed);
        menu(R.id.action_ok);
        // The gradient's mask grows from top to bottom.
        assertTrue("gradient", mask(.5, .1) < mask(.5, .5) && mask(.5, .5) < mask(.5, .9));

        rectangle();
        click(R.id.mItemTransformSel);
        AppDriver.frame(ed);
        // Dragging the centre handle to (.75, .75) stretches the selected blue quarter into the
        // white half.
        stroke(.5, .5, .75, .75);
        AppDriver.frame(ed);
        menu(R.id.action_ok);
        assertEquals("blue stretched into the white half", BLUE, layer(.6, .3));
        assertEquals(WHITE, layer(.9, .3));

        click(R.id.mainEditTabSelection);
        // Fill and erase are premium: a free user gets only the offer. After unlocking, the fill
        // asks for a colour, and the erase clears the selected quarter.
        gate(R.id.mItemFillSel);
        AppDriver.unlock();
        AppDriver.pickColour(2.0 / 3, 1, 0, true);
        assertEquals(GREEN, AppState.fillColor);
        assertEquals(GREEN, layer(.25, .25));
        assertEquals(WHITE, layer(.9, .25));
        assertEquals(BLUE, layer(.25, .75));
        click(R.id.mainEditTabSelection);
        gate(R.id.mItemEraseSel);
        AppDriver.unlock();
        assertEquals(0, layer(.25, .25));
        assertEquals(WHITE, layer(.9, .25));
    }

    @Test
    public void p8ColoursPickedInTheDialogAndWithTheEyedropper() throws Exception {
        open(false);
        click(R.id.mItemPaint);
        click(R.id.flBrushColorIn);
        // Picks green, then opens the dialog again and cancels a red, so green stays the brush
        // colour.
        AppDriver.pickColour(2.0 / 3, 1, 0, true);
        click(R.id.flBrushColorIn);
        AppDriver.pickColour(0, 1, 0, false);
        assertEquals("cancel keeps green", GREEN, AppState.getParams().getInt("brush_color"));
        tap(.75, .25);
        assertEquals(GREEN, overlay(.75, .25));
        menu(R.id.action_ok);

        click(R.id.mainEditTabSelection);
        click(R.id.mItemSelectionColor);
        // The selection-by-colour tap picks up the colour under the finger and shows it on the
        // colour button.
        tap(.25, .5);
        assertEquals(BLUE, AppState.getParams().getInt("selection_color"));
        assertEquals(BLUE, ((ColorDrawable) ed.findViewById(R.id.flColorIn).getBackground()).getColor());
        menu(R.id.action_ok);
    }

    @Test
    public void selectionEdgeCasesAndToleranceBands() throws Exception {
        // Four bands of 64 px with greys 85, 100, 110 and 121; the fractions .125, .375, .625 and
        // .875 are their centres.
        open(false, 85, 100, 110, 121);
        click(R.id.mainEditTabSelection);
        click(R.id.mItemSelectionLasso);
        // A tap draws no area, so the lasso selects nothing.
        tap(.5, .5);
        menu(R.id.action_ok);
        assertEquals("a lasso tap selects nothing", 0, mask(.5, .5));

        // Threshold 10 from the touched grey 100, inclusive: 110 in, 85 and 121 out.
        click(R.id.mItemSelectionMagicWand);
        tap(.375, .5);
        menu(R.id.action_ok);
        assertEquals(255, mask(.375, .5));
        assertEquals(255, mask(.625, .5));
        assertEquals(0, mask(.875, .5));
        assertEquals(0, mask(.125, .5));
        click(R.id.mItemSelectInvert);
        assertEquals(0, mask(.375, .5));
        assertEquals(255, mask(.875, .5));

        // By colour fades with the distance over threshold + 1; shadows (0-80) fade over 10 greys.
        click(R.id.mItemSelectionColor);
        tap(.375, .5);
        menu(R.id.action_ok);
        assertEquals(255, mask(.375, .5));
        // Grey 110 is 10 away from 100 and comes out only faintly selected; 85 and 121 not at all.
        assertTrue(mask(.625, .5) > 0 && mask(.625, .5) < 64);
        assertEquals(0, mask(.125, .5));
        assertEquals(0, mask(.875, .5));
        click(R.id.mItemSelectionShadowsMidtonesHighlights);
        menu(R.id.action_ok);
        assertEquals("85 is half way out of the band", 127, mask(.125, .5), 20);
        assertEquals(0, mask(.375, .5));
        Bitmap before = Bitmap.createBitmap(AppState.selectionMask.bitmap);
        click(R.id.mItemSelectionExpandContract);
        // A value of 25 leaves the mask unchanged, while 10 contracts it, as the end of this test
        // shows.
        drag(R.id.sbSelectionExpandContract, 25);
        menu(R.id.action_ok);
        assertTrue("25 neither expands nor contracts", before.sameAs(AppState.selectionMask.bitmap));

        // The rectangle's handle stays inside the picture and cannot cross the opposite corner.
        click(R.id.mItemSelectClear);
        click(R.id.mItemSelectionRectangle);
        AppDriver.frame(ed);
        // A drag beyond the picture stops the right edge at the last pixel, w - 1.
        stroke(1 - 1.0 / w, 1 - 1.0 / w, 1.2, 1.2);
        assertEquals(w - 1, AppState.getParams().getBounds().right);
        // Dragging past the opposite corner keeps the rectangle at least 16 px wide and high, near
        // the top left.
        stroke(1 - 1.0 / w, 1 - 1.0 / w, -.2, -.2);
        assertTrue(AppState.getParams().getBounds().width() >= 16 && AppState.getParams().getBounds().height() >= 16);
        int edge = AppState.getParams().getBounds().right - 3;
        assertTrue(edge < w / 10);
        menu(R.id.action_ok);
        // The column three pixels inside the small rectangle's right edge is selected at the top.
        assertEquals(255, mask((double) edge / w, 0));
        assertEquals(0, mask(.5, .5));
        click(R.id.mItemSelectionExpandContract);
        // A value of 10 contracts the selection, so the column near the edge drops below full.
        drag(R.id.sbSelectionExpandContract, 10);
        menu(R.id.action_ok);
        assertTrue("contracted", mask((double) edge / w, 0) < 255);
    }
}
