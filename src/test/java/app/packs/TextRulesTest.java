/*
 * Robolectric tests that render TEXT with LayerRenderer onto a 400x400 ARGB bitmap and compare
 * pixels. style starts from red text with shadowGlow 800 and applies one change. draw renders that
 * style with an identity matrix and SRC_OVER, count tallies the pixels matching a predicate, and
 * measure returns the bounds that measureText fills in. The tests check that each style setting
 * alters the glyphs, and that wrapping, line spacing and scale change the measured size.
 */
package app.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.oblazo.multilayerphoto.AppDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of LayerRenderer that text layers (job T1) rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRulesTest {
    /**
     * The newline splits the text into two lines of 2 and 6 characters.
     */
    static final String TEXT = "Ab\nCdefgh";
    /**
     * One renderer serves every draw in a test; its 400x400 background matches draw's canvas, and
     * the centring check at 200 relies on that size.
     */
    final LayerRenderer renderer = new LayerRenderer(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

    /** Red text, no shadow, straight, centred. */
    static TextStyle style(Consumer<TextStyle> change) {
        TextStyle s = new TextStyle();
        s.textColor = 0xffff0000;
        s.shadowGlow = 800;
        change.accept(s);
        return s;
    }

    Bitmap draw(TextStyle s, int transparency) {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        renderer.drawText(TEXT, s, transparency, new Canvas(b), new Matrix(), false, PorterDuff.Mode.SRC_OVER, null);
        return b;
    }

    static int count(Bitmap b, IntPredicate colour) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return (int) Arrays.stream(px).filter(colour).count();
    }

    RectF measure(String text, TextStyle s, Matrix m) {
        RectF r = new RectF();
        renderer.measureText(r, text, s, 0, null, m, false, PorterDuff.Mode.SRC_OVER, null);
        return r;
    }

    @Test
    public void eachSettingChangesTheGlyphs() throws Exception {
        AppDriver.launch();
        Bitmap plain = draw(style(s -> { }), 0);
        // More than 500 pure red pixels sets the baseline that each change below is compared with.
        assertTrue(count(plain, c -> c == 0xffff0000) > 500);
        for (Consumer<TextStyle> change : Arrays.<Consumer<TextStyle>>asList(
                s -> s.align = 805, s -> s.align = 807, s -> s.align = 808,
                s -> { s.curvedTextMode = "arc"; s.curvedTextV = 90; },
                s -> s.curvedTextMode = "circle",
                s -> { s.curvedTextMode = "flag"; s.curvedTextV = 90; },
                s -> s.fontId = 814,
                s -> s.fillMode = "linear_gradient")) {
            // sameAs compares pixels, so each change must alter at least one pixel of the output.
            assertFalse(plain.sameAs(draw(style(change), 0)));
        }
        assertTrue("contour", count(draw(style(s -> { s.contourMode = 1; s.contourColor = 0xff0000ff; }), 0), c -> c == 0xff0000ff) > 100);
        // c >> 8 & 255 is the green channel, so more than 100 pixels with green above 100 shows
        // that the shadow or glow was drawn.
        assertTrue("shadow", count(draw(style(s -> { s.shadowGlow = 801; s.shadowColor = 0xff00ff00; }), 0), c -> (c >> 8 & 255) > 100) > 100);
        assertTrue("glow", count(draw(style(s -> { s.shadowGlow = 802; s.glowColor = 0xff00ff00; }), 0), c -> (c >> 8 & 255) > 100) > 100);
        assertEquals("transparency 255 hides the text", 0, count(draw(style(s -> { }), 255), c -> c != 0));
        // At transparency 128, opaque red comes out with alpha 127 (255 minus 128); >>> keeps the
        // sign bit out of the comparison.
        assertTrue("half transparent", count(draw(style(s -> { }), 128), c -> c >>> 24 == 127) > 500);

        // ids 0 and below are files in the fonts folder; a missing file leaves the default face
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), new File(FileUtils.getFontsDir(), "serif.ttf").toPath());
        assertFalse(plain.sameAs(draw(style(s -> { s.fontId = 0; s.fontFilename = "serif.ttf"; }), 0)));
        // fontId -1 with a missing file must render exactly like the plain text.
        assertTrue(plain.sameAs(draw(style(s -> { s.fontId = -1; s.fontFilename = "missing.ttf"; }), 0)));
    }

    @Test
    public void layoutSizesTheText() {
        RectF one = measure("aaa bbb ccc", style(s -> { }), new Matrix());
        RectF wrapped = measure("aaa bbb ccc", style(s -> s.wordWrapChars = 7), new Matrix());
        RectF spaced = measure("aaa bbb ccc", style(s -> { s.wordWrapChars = 7; s.lineSpacing = 200; }), new Matrix());
        assertEquals("centred on the background", 200, one.centerX(), 1);
        assertTrue(wrapped.height() > one.height() && wrapped.width() < one.width());
        assertTrue(spaced.height() > wrapped.height());
        Matrix twice = new Matrix();
        twice.setScale(2, 2);
        // Scaling by 2 must double the measured width, within one pixel, so measureText applies
        // the matrix.
        assertEquals(one.width() * 2, measure("aaa bbb ccc", style(s -> { }), twice).width(), 1);

        // At a limit of 7, "aaa bbb" (7 characters) stays together and ccc moves down. A word
        // longer than the limit stays whole on its own line, and a limit of 0 still splits at the
        // newline, leaving an empty last line.
        assertEquals(Arrays.asList("aaa bbb", "ccc"), LayerRenderer.wrapLines("aaa bbb ccc", 7));
        assertEquals(Arrays.asList("a", "longword", "b"), LayerRenderer.wrapLines("a longword b", 3));
        assertEquals(Arrays.asList("aaa bbb", ""), LayerRenderer.wrapLines("aaa bbb\n", 0));
    }
}
