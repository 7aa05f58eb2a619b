/*
 * Blurs the input set on the real intrinsic into the output allocation in two passes of one
 * normalised Gaussian kernel: first down each byte column, then along each row, channel by
 * channel. All four bytes, alpha too, are blurred alike, so the host's channel order does not
 * matter. setRadius keeps the real method's range check and stores the radius that forEach uses.
 */
package com.oblazo.multilayerphoto.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's ScriptIntrinsicBlur under Robolectric: the Gaussian blur of the
 * intrinsic (sigma = 0.4 radius + 0.6 over ceil(radius) pixels each side, border pixels
 * repeated), computed in Java on the input allocation's bytes.
 */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    @RealObject
    private ScriptIntrinsicBlur real;
    private float radius;

    @Implementation
    protected void setRadius(float radius) {
        // The bounds and message match the real setter, so a caller passing 0 or 26 fails as it
        // would on a device.
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        // The input is read by reflection from mInput, which the real setInput fills.
        Allocation in = ReflectionHelpers.getField(real, "mInput");
        int w = ShadowAllocation.bitmap(in).getWidth();
        int h = ShadowAllocation.bitmap(in).getHeight();
        int[] src = ShadowAllocation.read(in);
        // Worked numbers: radius 2 gives ir = 2, sigma = 1.4 and five weights of about 0.36, 0.78,
        // 1, 0.78 and 0.36, summing to about 3.27. If setRadius never ran, radius is 0, which
        // gives a single weight and an unchanged copy.
        int ir = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * ir + 1];
        float sum = 0;
        for (int i = -ir; i <= ir; i++) sum += k[i + ir] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        float[] col = new float[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w * 4; x++) {
                float s = 0;
                // The vertical pass works in floats with x running over bytes, so every channel of
                // every column is done together; rows beyond the edge repeat the first or last
                // row.
                for (int i = -ir; i <= ir; i++) s += k[i + ir] * src[Math.max(0, Math.min(h - 1, y + i)) * w * 4 + x];
                col[y * w * 4 + x] = s / sum;
            }
        }
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    float s = 0;
                    for (int i = -ir; i <= ir; i++) s += k[i + ir] * col[(y * w + Math.max(0, Math.min(w - 1, x + i))) * 4 + c];
                    // The sum is divided by the kernel total so the weights add up to 1, then
                    // rounded half up; only this pass rounds, while the vertical pass keeps its
                    // fractions.
                    out[(y * w + x) * 4 + c] = (int) (s / sum + 0.5f);
                }
            }
        }
        ShadowAllocation.write(aout, out);
    }
}
