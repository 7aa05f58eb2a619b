/*
 * Applies the nine coefficients set on the real intrinsic to its input, one output byte at a time,
 * and stores the result through ShadowAllocation. Every channel, alpha included, uses the same
 * weights, so the host's byte order changes nothing.
 */
package com.oblazo.multilayerphoto.renderscript;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's ScriptIntrinsicConvolve3x3 under Robolectric: each byte of the
 * output is the 3x3 neighbourhood of the input weighted by the coefficients (row by row, border
 * pixels repeated), rounded and clamped to 0..255, as the intrinsic computes it.
 */
@Implements(ScriptIntrinsicConvolve3x3.class)
public class ShadowScriptIntrinsicConvolve3x3 {
    @RealObject
    private ScriptIntrinsicConvolve3x3 real;

    @Implementation
    protected void forEach(Allocation aout) {
        Allocation in = ReflectionHelpers.getField(real, "mInput");
        // The coefficients are read by reflection from mValues, which the real setCoefficients
        // fills, top row first.
        float[] k = ReflectionHelpers.getField(real, "mValues");
        int w = ShadowAllocation.bitmap(in).getWidth();
        int h = ShadowAllocation.bitmap(in).getHeight();
        int[] src = ShadowAllocation.read(in);
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    // Starting at 0.5 and flooring rounds to nearest: an identity kernel (k[4] =
                    // 1) on a byte of 100 gives floor(100.5) = 100. Negative sums floor below 0
                    // and are clamped to 0 on write.
                    float s = 0.5f;
                    for (int j = 0; j < 9; j++) {
                        // j / 3 and j % 3 give row and column offsets from -1 to 1, so j = 0 is
                        // up-left and j = 8 is down-right; coordinates are clamped so the edge
                        // pixels repeat.
                        int yy = Math.max(0, Math.min(h - 1, y + j / 3 - 1));
                        int xx = Math.max(0, Math.min(w - 1, x + j % 3 - 1));
                        s += k[j] * src[(yy * w + xx) * 4 + c];
                    }
                    out[(y * w + x) * 4 + c] = (int) Math.floor(s);
                }
            }
        }
        ShadowAllocation.write(aout, out);
    }
}
