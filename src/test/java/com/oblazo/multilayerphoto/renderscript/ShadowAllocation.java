/*
 * Gives the RenderScript intrinsic shadows in this package one way to reach an allocation's
 * pixels: through the bitmap it was made from, as unsigned bytes in that bitmap's memory order.
 * read returns the bytes, write clamps and stores them, and channel tells which colour a byte
 * index holds, since that order depends on the host. copyTo is the only Allocation method replaced
 * here.
 */
package com.oblazo.multilayerphoto.renderscript;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's Allocation under Robolectric, where the native copy does nothing.
 * An allocation made from a bitmap shares that bitmap's memory, as on a device: the intrinsics
 * (ShadowScriptIntrinsic*) write into it and copyTo copies it into the caller's bitmap.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    private Allocation real;

    @Implementation
    protected void copyTo(Bitmap b) {
        // An allocation copying to its own bitmap needs no work, because the intrinsics already
        // wrote into that bitmap; any other bitmap receives the bytes.
        if (bitmap(real) != b) write(b, read(real));
    }

    static Bitmap bitmap(Allocation a) {
        // Read by reflection from the allocation's private mBitmap field.
        return ReflectionHelpers.getField(a, "mBitmap");
    }

    /** The bytes R, G, B, A of each pixel as the allocation holds them (premultiplied). */
    static int[] read(Allocation a) {
        Bitmap b = bitmap(a);
        ByteBuffer buf = ByteBuffer.allocate(b.getByteCount());
        b.copyPixelsToBuffer(buf);
        int[] v = new int[buf.capacity()];
        // Masking with 0xff makes bytes above 127 read as 128 to 255 instead of as negative
        // numbers.
        for (int i = 0; i < v.length; i++) v[i] = buf.get(i) & 0xff;
        return v;
    }

    /**
     * The channel (0 red, 1 green, 2 blue, 3 alpha) of the byte at this index: Android keeps
     * R, G, B, A; the host's native bitmaps may keep B, G, R, A.
     */
    static int channel(int index) {
        if (redFirst == null) {
            // Probed once and cached: if a pure red pixel's first stored byte is non-zero, red
            // comes first.
            Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            probe.eraseColor(0xffff0000);
            ByteBuffer buf = ByteBuffer.allocate(4);
            probe.copyPixelsToBuffer(buf);
            redFirst = buf.get(0) != 0;
        }
        int c = index % 4;
        // For B, G, R, A order, the first three indices swap red and blue while alpha stays. For
        // example, index 6 has c = 2, which is blue when red comes first and red otherwise.
        return redFirst || c == 3 ? c : 2 - c;
    }

    private static Boolean redFirst;

    /** Writes the bytes, clamped to 0..255, into the allocation's bitmap. */
    static void write(Allocation a, int[] v) {
        write(bitmap(a), v);
    }

    private static void write(Bitmap b, int[] v) {
        byte[] out = new byte[v.length];
        // Values are clamped rather than wrapped: -3 stores 0 and 300 stores 255.
        for (int i = 0; i < v.length; i++) out[i] = (byte) Math.max(0, Math.min(255, v[i]));
        b.copyPixelsFromBuffer(ByteBuffer.wrap(out));
    }
}
