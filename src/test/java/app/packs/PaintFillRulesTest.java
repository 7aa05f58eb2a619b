/*
 * Tests BitmapUtils.floodFill and restoreFloodFill on small hand-made bitmaps. row builds a bitmap
 * two pixels high, with the given colours in row 0 and white across row 1, so each test can also
 * check that no fill spreads downward.
 */
package app.packs;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Thresholds of the fill tools 12, 17 and 20 (paint-fill, erase-fill, restore-fill). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintFillRulesTest {
    /**
     * Opaque pure blue in ARGB, a fill colour that no test pixel has at the start.
     */
    private static final int BLUE = 0xFF0000FF;

    private static Bitmap row(int... colors) {
        Bitmap b = Bitmap.createBitmap(colors.length, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < colors.length; x++) {
            b.setPixel(x, 0, colors[x]);
            b.setPixel(x, 1, Color.WHITE);
        }
        return b;
    }

    @Test
    public void thresholdIsInclusiveAndMeasuredFromTheOriginNotTheNeighbour() {
        // 110 is 10 from the origin's 100; 120 is only 10 from its neighbour but 20 from the origin.
        Bitmap b = row(Color.rgb(100, 100, 100), Color.rgb(110, 110, 110), Color.rgb(120, 120, 120),
                Color.argb(244, 100, 100, 100), Color.rgb(100, 100, 100));
        // With threshold 10 from the origin rgb(100,100,100), 110 differs by 10 and is filled,
        // while 120 differs by 20 and stops the fill at x=2. The alpha-244 pixel at x=3 and x=4
        // are never reached, even though x=4 equals the origin.
        BitmapUtils.floodFill(b, new Point(0, 0), BLUE, 10);
        assertEquals(BLUE, b.getPixel(0, 0));
        assertEquals(BLUE, b.getPixel(1, 0));
        assertEquals(Color.rgb(120, 120, 120), b.getPixel(2, 0));
        assertEquals("not reached past the wall", Color.rgb(100, 100, 100), b.getPixel(4, 0));
        // White differs from the origin by 155 in each channel, so row 1 is left untouched.
        assertEquals(Color.WHITE, b.getPixel(0, 1));

        // Alpha counts like a colour channel: 11 below the origin's alpha stops the fill.
        Bitmap a = row(Color.rgb(100, 100, 100), Color.argb(245, 100, 100, 100), Color.argb(244, 100, 100, 100));
        // The start pixel has alpha 244: alpha 245 is 1 away and is filled, while rgb(100,100,100)
        // has alpha 255, 11 away, which is beyond 10.
        BitmapUtils.floodFill(a, new Point(2, 0), 0, 10);
        assertEquals(0, a.getPixel(2, 0));
        assertEquals(0, a.getPixel(1, 0));
        assertEquals(Color.rgb(100, 100, 100), a.getPixel(0, 0));
    }

    @Test
    public void fillGoesAroundWallsAndLeavesAFilledOriginAlone() {
        // A wall splits the columns except on the last row: the fill must wind down and back up.
        Bitmap b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Column 2 is black on rows 0 to 3, so only row 4 joins the left and right halves.
        for (int y = 0; y < 4; y++) b.setPixel(2, y, Color.BLACK);
        // Threshold 0 fills exact white only and stops at black.
        BitmapUtils.floodFill(b, new Point(0, 0), BLUE, 0);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 5; x++)
                assertEquals(x + "," + y, x == 2 && y < 4 ? Color.BLACK : BLUE, b.getPixel(x, y));

        // Erase-fill on pixels that are already transparent changes nothing.
        Bitmap t = row(0, 0, Color.WHITE);
        // The fill colour 0 equals the origin's 0, so nothing is changed, even at threshold 255.
        BitmapUtils.floodFill(t, new Point(0, 0), 0, 255);
        assertEquals(Color.WHITE, t.getPixel(2, 0));
    }

    @Test
    public void restoreFillBringsBackTheLayerOnlyInTheMatchingRegion() {
        // The layer's own transparent pixel comes back transparent, not as the fill's black mark.
        Bitmap overlay = row(0, 0, BLUE, 0);
        Bitmap layer = row(Color.RED, 0, Color.YELLOW, Color.CYAN);
        // From (0,0) at threshold 0, the region is the two transparent overlay pixels, which take
        // the layer's RED and 0. The blue pixel at x=2 keeps the fill from reaching x=3.
        BitmapUtils.restoreFloodFill(overlay, layer, new Point(0, 0), 0);
        assertEquals(Color.RED, overlay.getPixel(0, 0));
        assertEquals(0, overlay.getPixel(1, 0));
        assertEquals(BLUE, overlay.getPixel(2, 0));
        assertEquals("cut off by the blue pixel", 0, overlay.getPixel(3, 0));
        assertEquals(Color.WHITE, overlay.getPixel(0, 1));
    }
}
