/*
 * Robolectric tests with native graphics for the colour and pixel effects. They cover
 * ColorFilters' matrices at neutral and warm settings, the number of colours
 * BitmapEffects.quantize leaves, and a run of every filter listed in the bundled packs_multilayer
 * JSON through applyNamedFilter. matrixOf reads a filter's 4x5 colour matrix back as a 20-float
 * array, so it can be compared with the identity.
 */
package app.packs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import com.oblazo.multilayerphoto.R;
import java.io.InputStream;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsRulesTest {
    /**
     * Row-major 4x5 identity: the values at indices 0, 6, 12 and 18 are 1, and the offsets at 4,
     * 9, 14 and 19 are all 0.
     */
    private static final float[] IDENTITY = new ColorMatrix().getArray();

    private static float[] matrixOf(android.graphics.ColorFilter filter) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void colorMatricesAreTheIdentityAtTheirNeutralValues() {
        // A tolerance of 1e-5 absorbs float rounding in the combined matrices, while
        // colorShiftMatrix at zero must match exactly.
        assertArrayEquals(IDENTITY, matrixOf(ColorFilters.adjustmentFilter(0, 0, 0, 0, 0, 0, 0, 0)), 1e-5f);
        assertArrayEquals(IDENTITY, ColorFilters.adjustmentMatrix(0, 0, 0, 0, 0, 0).getArray(), 1e-5f);
        assertArrayEquals(IDENTITY, ColorFilters.colorShiftMatrix(0, 0, 0).getArray(), 0);
        // PackManager.borderSaturation is always 0: bitmap frames keep their colours.
        assertArrayEquals(IDENTITY, matrixOf(ColorFilters.saturationFilter(0)), 1e-5f);
        // Off neutral they change the colour: a warmer temperature adds red and removes blue.
        float[] warm = matrixOf(ColorFilters.adjustmentFilter(0, 0, 0, 50, 0, 0, 0, 0));
        // Index 4 is the red row's constant offset and 14 the blue row's, so a positive 4 adds red
        // and a negative 14 removes blue from every pixel.
        assertTrue(warm[4] > 0 && warm[14] < 0);
    }

    @Test
    public void theQuantizerLeavesAtMostTheAskedNumberOfColours() {
        Bitmap src = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            // Channels step by 4 or 2; for example, x=10 and y=20 give rgb(40, 80, 60), so the
            // 4096 pixels cover many distinct colours.
            for (int x = 0; x < 64; x++) src.setPixel(x, y, Color.rgb(x * 4, y * 4, (x + y) * 2));
        }
        // Below 8 colours the octree joins octants of the root (16, the filter's default, is P4's test).
        Set<Integer> seen = new HashSet<>();
        Bitmap out = BitmapEffects.quantize(src, 5);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) seen.add(out.getPixel(x, y));
        }
        // More than 1 rules out a picture collapsed to a single colour, and at most 5 is the limit
        // asked for.
        assertTrue("5 colours asked, " + seen.size() + " given", seen.size() > 1 && seen.size() <= 5);
        // Fewer colours than asked come out exactly.
        Bitmap two = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        two.eraseColor(Color.rgb(200, 30, 40));
        two.setPixel(3, 3, Color.rgb(10, 220, 90));
        // Two distinct colours under a limit of 16 must come back exactly as they were, not
        // averaged.
        out = BitmapEffects.quantize(two, 16);
        assertEquals(Color.rgb(200, 30, 40), out.getPixel(0, 0));
        assertEquals(Color.rgb(10, 220, 90), out.getPixel(3, 3));
    }

    @Test
    public void everyFilterOfThePacksGivesAPicture() throws Exception {
        // The filters read the app's resources through the screen shown.
        com.oblazo.multilayerphoto.AppDriver.launch();
        Bitmap src = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 32; y++) {
            // Hue runs from 0 to 329 across x (47*7), saturation is 1, and value goes from 0.3 to
            // 0.92 down y, so every source pixel is opaque and coloured.
            for (int x = 0; x < 48; x++) src.setPixel(x, y, Color.HSVToColor(new float[]{x * 7, 1, 0.3f + y / 50f}));
        }
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.packs_multilayer);
        // With the \A delimiter, next() returns the whole stream as one string.
        JSONArray packs = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
        int tried = 0;
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            // Only packs of type filters are run; all other pack types are skipped.
            if (!pack.getString("type").equals("filters")) continue;
            for (int j = 0; j < pack.getJSONArray("list").length(); j++, tried++) {
                JSONObject item = pack.getJSONArray("list").getJSONObject(j);
                String code = item.getString("code");
                // optInt falls back to 0 when an item has no valueBarDefault.
                Bitmap out = BitmapEffects.applyNamedFilter(src, code, item.optInt("valueBarDefault", 0));
                assertEquals(code, "48x32", out.getWidth() + "x" + out.getHeight());
                int painted = 0;
                for (int y = 0; y < 32; y++) {
                    for (int x = 0; x < 48; x++) painted += Color.alpha(out.getPixel(x, y)) > 0 ? 1 : 0;
                }
                // More than half of the 1536 pixels, that is over 768, must keep some alpha, so a
                // mostly transparent result fails.
                assertTrue(code + " gives a blank picture", painted > 48 * 32 / 2);
            }
        }
        // Requiring over 20 filters keeps a resource with few or no filter entries from passing
        // without testing anything.
        assertTrue(tried > 20);
    }
}
