/*
 * Robolectric tests that run transparency, colour adjustments, pack filters, frames, gradients,
 * shape layers, SVG layers and blend modes through the editor's own views and touch events, as a
 * free user. Each test builds a picture project with editor() and then opens a tool with tool() or
 * menu(). Both wait for the foot menu animation. The test sets sliders with slide() and picks pack
 * items with packItem(), then accepts with a menu item. Results are read from the edited layer's
 * thumbnail, or from composite() for previews and layered output. Shared state lives in AppState:
 * the document and the current mode, which assertGated uses to show that a gated apply left the
 * tool open.
 */
package com.oblazo.multilayerphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;
import app.packs.Shape;
import com.oblazo.multilayerphoto.AppDriver;
import com.oblazo.multilayerphoto.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs P3-P7 and layer blend modes, from the start screen through the editor's own views, as a
 * free user. The editor works on the picture at 1200x720 (picture A, landscape) or 720x1200
 * (picture B, portrait).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsJobsTest {

    /** Portrait picture: a hue ramp on the top half, 10 px bars of two greys below. */
    static Bitmap bars() {
        Bitmap b = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 120; x++) {
                // Bars alternate every 10 px: x 0-9 are grey 64, x 10-19 are grey 192, and so on,
                // so a bars row spans 192 - 64 = 128 in red.
                int grey = x / 10 % 2 == 0 ? 64 : 192;
                // The top half steps hue by 3 degrees per column, from 0 at x 0 to 357 at x 119;
                // the value rises with y from 0.5 at y 0 to just under 0.75 at y 99.
                b.setPixel(x, y, y < 100 ? Color.HSVToColor(new float[]{x * 3, 1, 0.5f + y / 200f})
                        : Color.rgb(grey, grey, grey));
            }
        }
        return b;
    }

    /** From the start screen: Select picture, the gallery answers with it, crop screen OK. */
    static MainEditScreen editor(Bitmap picture) throws Exception {
        MainEditScreen ed = AppDriver.pictureProject(picture);
        AppDriver.layout(ed);
        return ed;
    }

    /** Lets the foot menu slide in (an animation) and the work it starts finish. */
    static void anim() {
        // Advancing the main looper's clock by a second runs the animation's delayed callbacks;
        // settle then finishes the work they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
    }

    static void tool(MainEditScreen ed, int id) {
        AppDriver.click(ed, id);
        anim();
    }

    static void menu(MainEditScreen ed, int id) {
        AppDriver.menu(ed, id);
        anim();
    }

    static void slide(MainEditScreen ed, int id, int progress) {
        ((SeekBar) ed.findViewById(id)).setProgress(progress);
        AppDriver.settle();
    }

    /** Opens a pack of the foot menu's selector and taps the image of its item with this name. */
    static void packItem(MainEditScreen ed, String pack, String item) {
        AppDriver.tapText(ed, pack);
        anim();
        // With no item name, the first loImage found in the whole foot menu is tapped, i.e. the
        // pack's first cell. Otherwise the cell is the parent of the text view showing the item's
        // name.
        View cell = item == null ? ed.findViewById(R.id.flFootMenu)
                : (View) AppDriver.findText(ed.findViewById(R.id.flFootMenu), item).getParent();
        cell.findViewById(R.id.loImage).performClick();
        anim();
    }

    /** A finger tap on the canvas at this point of the picture. */
    static void tap(MainEditScreen ed, float x, float y) {
        float[] p = {x, y};
        // Touch events arrive in view coordinates, so the picture point is mapped through the view
        // matrix first.
        ed.photoView.viewMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time and one point, so the view sees a tap with no movement.
            MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
            ed.photoView.dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.settle();
    }

    static Bitmap copy(Bitmap b) {
        // Makes an immutable snapshot, so later edits to the layer's bitmap do not change the
        // "before" picture.
        return b.copy(Bitmap.Config.ARGB_8888, false);
    }

    static Bitmap composite(MainEditScreen ed) {
        // The merged picture of all layers; the tests read it to see previews and transparency
        // that are not in the layer's own pixels.
        return ed.photoView.drawLayers(false, null);
    }

    static void assertColor(String what, int expected, int actual) {
        // Hex strings make a failing assertion show both colours readably.
        assertEquals(what, Integer.toHexString(expected), Integer.toHexString(actual));
    }

    /** The steepest red step between neighbours along a row: how sharp its edges are. */
    static int maxStep(Bitmap b, int y) {
        int max = 0;
        // Starts at x 1 so each pixel is compared with its left neighbour; a row of one colour
        // gives 0.
        for (int x = 1; x < b.getWidth(); x++) max = Math.max(max, Math.abs(Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x - 1, y))));
        return max;
    }

    /** The span of red along a row: sharpening overshoots at the edges. */
    static int range(Bitmap b, int y) {
        // Starting min at 255 and max at 0 lets the first pixel set both, so a flat row gives 0.
        int min = 255, max = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            min = Math.min(min, Color.red(b.getPixel(x, y)));
            max = Math.max(max, Color.red(b.getPixel(x, y)));
        }
        return max - min;
    }

    /** A free user applying to the selection meets the buy-premium prompt; nothing is applied. */
    static void assertGated(MainEditScreen ed, int mode, Layer layer) {
        Bitmap before = copy(layer.thumbnail);
        // Chooses the selection as the target; for a free user this is the gated choice.
        AppDriver.click(ed, R.id.llAplyToSelection);
        menu(ed, R.id.action_ok);
        // The mode is unchanged, so the tool stayed open and the layer's pixels, checked next,
        // were not touched.
        assertEquals(mode, AppState.getMode());
        assertTrue(before.sameAs(layer.thumbnail));
        AppDriver.assertPremiumOffer();
        // The app keeps the target for the next time; the user sets it back.
        AppDriver.click(ed, R.id.llAplyToAll);
        // Back leaves the tool without applying, so the next step of the test starts from the
        // normal editor.
        ed.onBackPressed();
        anim();
    }

    @Test
    public void transparencyAndColourAdjustmentsArePreviewedAndApplied() throws Exception {
        MainEditScreen ed = editor(AppDriver.quadrants(200, 120));
        Layer layer = AppState.document.getBackgroundLayer();
        int w = layer.thumbnail.getWidth(), h = layer.thumbnail.getHeight();

        tool(ed, R.id.mItemTransparency);
        slide(ed, R.id.sbTransparency, 128);
        menu(ed, R.id.action_ok);
        // The slider value is stored on the layer as is.
        assertEquals(128, layer.transparency);
        // With transparency 128, the opaque red quadrant composites to alpha 0x7f over nothing.
        assertColor("half transparent red", 0x7fff0000, composite(ed).getPixel(w / 4, h / 4));

        // Brightness +50 adds 64 to every channel: previewed over the layer, then applied.
        tool(ed, R.id.mItemSettings);
        // A slider value of 150 is +50 from the middle, giving the +64 per channel checked next.
        slide(ed, R.id.sbBrightness, 150);
        // Red is already at 0xff and stays there, green and blue go from 0 to 0x40, and the
        // preview keeps the layer's half transparency.
        assertColor("preview", 0x7fff4040, composite(ed).getPixel(w / 4, h / 4));
        // While previewing, the layer's own pixels are still pure red.
        assertColor("not yet applied", Color.RED, layer.thumbnail.getPixel(w / 4, h / 4));
        menu(ed, R.id.action_ok);
        assertEquals(1, AppState.getMode());
        assertColor("red", 0xffff4040, layer.thumbnail.getPixel(w / 4, h / 4));
        // The lower-left quadrant was blue; +64 lifts its red and green to 0x40.
        assertColor("blue", 0xff4040ff, layer.thumbnail.getPixel(w / 4, 3 * h / 4));

        tool(ed, R.id.mItemSettings);
        slide(ed, R.id.sbHue, 300);
        // The hue change is gated when applied to the selection, and the tool's mode here is 3.
        assertGated(ed, 3, layer);
    }

    @Test
    public void filtersOfThePacksArePreviewedAndApplied() throws Exception {
        MainEditScreen ed = editor(bars());
        Layer layer = AppState.document.getBackgroundLayer();
        int w = layer.thumbnail.getWidth(), h = layer.thumbnail.getHeight();
        // hueRow lies in the hue ramp (top half) and barsRow in the grey bars (bottom half).
        int hueRow = h / 4, barsRow = 3 * h / 4;
        Bitmap original = copy(layer.thumbnail);

        // RenderScript 3x3 convolution and blur: the bars' edges overshoot, then soften.
        tool(ed, R.id.mItemFilter);
        packItem(ed, "Basic", "Sharpen");
        // While a filter is previewed, the photo view's overlay mode is 2.
        assertEquals(2, ed.photoView.overlayMode);
        menu(ed, R.id.action_ok);
        // The unedited bars row spans 192 - 64 = 128, the baseline for the overshoot check.
        assertEquals(128, range(original, barsRow));
        // Sharpening pushes edge pixels past both greys, widening the span beyond 160.
        assertTrue(range(layer.thumbnail, barsRow) > 160);
        tool(ed, R.id.mItemFilter);
        packItem(ed, "Basic", "Blur");
        menu(ed, R.id.action_ok);
        // Blur spreads each edge over several pixels, so the steepest step drops below three
        // quarters of the original's.
        assertTrue(maxStep(layer.thumbnail, barsRow) < maxStep(original, barsRow) * 3 / 4);
        // The bars remain distinguishable (span over 32), and the left border pixel stays opaque
        // after the blur.
        assertTrue(range(layer.thumbnail, barsRow) > 32 && Color.alpha(layer.thumbnail.getPixel(0, barsRow)) == 255);

        // Palette reduction: at most the default 16 colours are left.
        tool(ed, R.id.mItemFilter);
        packItem(ed, "Basic", "Posterize");
        menu(ed, R.id.action_ok);
        // Distinct ARGB values are counted over the whole layer.
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) colours.add(layer.thumbnail.getPixel(x, y));
        }
        // More than 2 colours shows the picture was reduced, not collapsed to black and white.
        assertTrue(colours.size() + " colours", colours.size() > 2 && colours.size() <= 16);

        // Dithering to black and white.
        tool(ed, R.id.mItemFilter);
        packItem(ed, "Glitch", "Dither");
        menu(ed, R.id.action_ok);
        for (int x = 0; x < w; x++) {
            int c = layer.thumbnail.getPixel(x, hueRow);
            // After dithering, every pixel of the hue row is exactly black or exactly white.
            assertTrue(Integer.toHexString(c), c == Color.BLACK || c == Color.WHITE);
        }

        // RenderScript lookup table: a gradient map sends black and white to the ends of its row.
        Bitmap gradients = BitmapFactory.decodeResource(ed.getResources(), R.drawable.wizard_gradients);
        Bitmap dithered = copy(layer.thumbnail);
        tool(ed, R.id.mItemFilter);
        packItem(ed, "Retro", "Duotone");
        menu(ed, R.id.action_ok);
        for (int x = 0; x < w; x++) {
            // Black pixels map to column 0 of the gradient row and white pixels to column 255.
            int end = dithered.getPixel(x, hueRow) == Color.BLACK ? 0 : 255;
            // OR-ing in 0xff000000 forces the expected colour to be opaque, whatever alpha the
            // resource pixel has.
            assertColor("x " + x, gradients.getPixel(end, 0) | 0xff000000, layer.thumbnail.getPixel(x, hueRow));
        }

        tool(ed, R.id.mItemFilter);
        packItem(ed, "Basic", "Grey");
        // Applying the Grey filter to the selection is gated, and the filter tool's mode is 6.
        assertGated(ed, 6, layer);
    }

    @Test
    public void framesArePastedOrAddedAndGradientsFill() throws Exception {
        MainEditScreen ed = editor(AppDriver.quadrants(120, 200));
        Layer layer = AppState.document.getBackgroundLayer();
        int w = layer.thumbnail.getWidth(), h = layer.thumbnail.getHeight();

        // The thin frame in a colour picked for it, pasted over the layer.
        tool(ed, R.id.mItemBorder);
        // With no item name, the first cell of the Simple frames pack is chosen.
        packItem(ed, "Simple frames", null);
        // While a frame is previewed, the overlay mode is 1.
        assertEquals(1, ed.photoView.overlayMode);
        AppDriver.click(ed, R.id.ivColor);
        // This picked colour is checked below as a red between 100 and 160 with no blue, the same
        // dark red the shape test uses.
        AppDriver.pickColour(0, 1, 0.5f, true);
        menu(ed, R.id.action_ok_paste);
        // x 2 at mid height lies inside the frame's left edge.
        int frame = layer.thumbnail.getPixel(2, h / 2);
        assertTrue(Integer.toHexString(frame), Color.red(frame) > 100 && Color.red(frame) < 160 && Color.blue(frame) < 5);
        // Away from the frame, the blue quadrant is unchanged.
        assertColor("inside", Color.BLUE, layer.thumbnail.getPixel(w / 4, 3 * h / 4));

        tool(ed, R.id.mItemBorder);
        packItem(ed, "Simple frames", null);
        // This time the frame becomes a new layer instead of being pasted, so the document has two
        // layers.
        menu(ed, R.id.action_ok_layer);
        assertEquals(2, AppState.document.getLayerCount());
        Bitmap added = AppState.document.getCurrentLayer().thumbnail;
        assertColor("new layer's frame", Color.WHITE, added.getPixel(2, h / 2));
        // The new frame layer is fully transparent in its middle.
        assertEquals(0, Color.alpha(added.getPixel(w / 2, h / 2)));

        // Linear gradient from white at the top to the colour picked for its end.
        ed.setActiveLayer(0);
        tool(ed, R.id.mItemGradient);
        AppDriver.click(ed, R.id.flColorGrad2Container);
        AppDriver.pickColour(0, 0, 1, true);
        menu(ed, R.id.action_ok);
        int top = layer.thumbnail.getPixel(w / 2, 0), bottom = layer.thumbnail.getPixel(w / 2, h - 1);
        // The gradient's top is close to white (red and blue above 0xf0).
        assertTrue(Integer.toHexString(top), Color.red(top) > 0xf0 && Color.blue(top) > 0xf0);
        // The bottom reaches the picked end colour, with red and green both below 0x10.
        assertTrue(Integer.toHexString(bottom), Color.red(bottom) < 0x10 && Color.green(bottom) < 0x10);
        int middle = layer.thumbnail.getPixel(3 * w / 4, h / 2);
        // Three quarters across, at mid height, green is partway between the two ends.
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 100 && Color.green(middle) < 200);
    }

    @Test
    public void shapeLayersTakePresetsFillContourCornersAndPoints() throws Exception {
        MainEditScreen ed = editor(AppDriver.quadrants(200, 120));
        int w = AppState.document.getBackgroundLayer().thumbnail.getWidth();
        int h = AppState.document.getBackgroundLayer().thumbnail.getHeight();
        menu(ed, R.id.action_add_shape);
        Layer layer = AppState.document.getCurrentLayer();
        // The new shape layer has type 3.
        assertEquals(3, layer.type);

        // The rectangle preset fitted to the picture, filled dark red, white line, round corners.
        ((ViewGroup) ed.findViewById(R.id.llShapeList)).getChildAt(2).performClick();
        AppDriver.click(ed, R.id.ivTabFill);
        AppDriver.click(ed, R.id.flFillColorContainer);
        AppDriver.pickColour(0, 1, 0.5f, true);
        AppDriver.click(ed, R.id.ivTabContour);
        AppDriver.click(ed, R.id.ivContourLine);
        AppDriver.click(ed, R.id.ivTabShape);
        // The rounded-corner slider is set to 60; the stored value is checked below as more than
        // 8.
        slide(ed, R.id.sbRoundedCorners, 60);
        menu(ed, R.id.action_ok);
        // The shape's geometry is read back from the layer's data.
        Shape rect = new Shape(layer.data);
        int top = (int) rect.getDouble("top");
        // The rectangle is fitted across the whole width, and its top sits inside the picture
        // (checked next).
        assertEquals(w, (int) rect.getDouble("right"));
        assertTrue(top > 2 && rect.getDouble("rounded_corners") > 8);
        Bitmap c = composite(ed);
        int fill = c.getPixel(w / 4, h / 2);
        assertTrue(Integer.toHexString(fill), Color.red(fill) > 100 && Color.red(fill) < 160 && Color.green(fill) < 5);
        // The white contour runs along the rectangle's top edge.
        assertColor("contour", Color.WHITE, c.getPixel(w / 2, top));
        // Just inside the top-left corner, the rounding leaves the red picture visible.
        assertColor("outside the rounded corner", Color.RED, c.getPixel(2, top + 2));
        // A point halfway up to the shape's top still shows the red picture.
        assertColor("above the shape", Color.RED, c.getPixel(w / 4, top / 2 - 1));

        // A free shape gets a point where the finger lands.
        menu(ed, R.id.action_add_shape);
        ((ViewGroup) ed.findViewById(R.id.llShapeList)).getChildAt(0).performClick();
        AppDriver.click(ed, R.id.ivFreeShapeModeAddPoint);
        // The tap is at 10% of the width and 80% of the height, in picture coordinates.
        tap(ed, w / 10f, h * 0.8f);
        Shape free = new Shape(AppState.document.getCurrentLayer().data);
        // The new point is the third one; it lands within 1 px of the tap after the round trip
        // through the view matrix.
        assertEquals(3, free.points.size());
        PointF point = (PointF) free.points.get(2);
        assertEquals(w / 10f, point.x, 1);
        assertEquals(h * 0.8f, point.y, 1);
    }

    @Test
    public void svgLayersAreSizedAndPlacedLikeOtherLayers() throws Exception {
        MainEditScreen ed = editor(AppDriver.quadrants(120, 200));
        int w = AppState.document.getBackgroundLayer().thumbnail.getWidth();
        int h = AppState.document.getBackgroundLayer().thumbnail.getHeight();
        File svg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "half.svg");
        // A 100x50 SVG whose left 50x50 square is grey and whose right half is empty.
        Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"50\">"
                + "<rect width=\"50\" height=\"50\" fill=\"#808080\"/></svg>").getBytes());
        menu(ed, R.id.action_add_svg);
        ShadowActivity.IntentForResult picker = shadowOf(ed).getNextStartedActivityForResult();
        // The picker is asked for the SVG MIME type only.
        assertEquals("image/svg+xml", picker.intent.getType());
        shadowOf(ed).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(svg)));
        anim();

        // Fitted into the portrait picture across its width and centred; its left half is grey.
        Layer layer = AppState.document.getCurrentLayer();
        // An SVG layer has type 4.
        assertEquals(4, layer.type);
        // The 2:1 SVG fitted across the width is w / 2 tall and centred vertically; for a 720x1200
        // picture, top = (1200 - 360) / 2 = 420.
        int top = (h - w / 2) / 2;
        Bitmap c = composite(ed);
        // Samples sit 3 px inside the SVG's top edge: the left sixth falls on the grey square.
        assertColor("grey half", 0xff808080, c.getPixel(w / 6, top + 3));
        // The right sixth falls on the empty half, so the green quadrant beneath shows through.
        assertColor("empty half", Color.GREEN, c.getPixel(5 * w / 6, top + 3));
        assertColor("below", Color.BLUE, c.getPixel(w / 6, top + w / 2 + 3));
        RectF bounds = LayerOps.getLayerBounds(layer);
        // All four rounded bounds are compared as one string, so a failure shows the whole
        // rectangle.
        assertEquals("0 " + top + " " + w + " " + (top + w / 2), Math.round(bounds.left) + " "
                + Math.round(bounds.top) + " " + Math.round(bounds.right) + " " + Math.round(bounds.bottom));

        // Moved like any layer, it keeps its size.
        layer.posY = h / 4;
        // This point is 3 px above the moved SVG's bottom edge, so it is still grey only if the
        // layer kept its height.
        assertColor("moved", 0xff808080, composite(ed).getPixel(w / 6, top + h / 4 + w / 2 - 3));

        // Rasterized while hidden, it keeps its picture.
        AppDriver.click(ed, R.id.ivLayerVisible);
        AppDriver.click(ed, R.id.mItemRasterizeSvg);
        AppDriver.click(ed, R.id.ivLayerVisible);
        // After rasterizing, the layer's type becomes 1.
        assertEquals(1, AppState.document.getCurrentLayer().type);
        // The rasterized layer, shown again, has the same grey at the same moved place.
        assertColor("rasterized", 0xff808080, composite(ed).getPixel(w / 6, top + h / 4 + w / 2 - 3));
    }

    @Test
    public void layerBlendModesRenderTheirResult() throws Exception {
        MainEditScreen ed = editor(AppDriver.quadrants(200, 120));
        int w = AppState.document.getBackgroundLayer().thumbnail.getWidth();
        int h = AppState.document.getBackgroundLayer().thumbnail.getHeight();
        menu(ed, R.id.action_add_shape);
        // Accepting the shape tool unchanged leaves its default shape, the grey circle sampled
        // below.
        menu(ed, R.id.action_ok);
        // Inside the grey circle, over the red quarter.
        int x = w / 2 - h / 4, y = h / 4;
        // The layer is drawn normally here, so the grey 0x66 covers the red.
        assertColor("grey circle over red", 0xff666666, composite(ed).getPixel(x, y));

        // Multiply (index 10) is premium: the test begins behind the gate (a free user's gate is E3's test).
        AppDriver.click(ed, R.id.ivLayerProperties);
        ((Spinner) AppDriver.dialog().findViewById(R.id.spinBlendingMode)).setSelection(10);
        AppDriver.layout(AppDriver.dialog());
        AppDriver.clickInDialog("OK");
        AppDriver.assertPremiumOffer();
        AppDriver.unlock();
        // The blend mode is stored only once the premium unlock went through.
        assertEquals(10, AppState.document.getCurrentLayer().blendMode);
        // Multiply scales each channel: red 0x66 * 0xff / 0xff = 0x66, while green and blue are
        // 0x66 * 0 = 0.
        assertColor("multiplied with red", 0xff660000, composite(ed).getPixel(x, y));
    }
}
