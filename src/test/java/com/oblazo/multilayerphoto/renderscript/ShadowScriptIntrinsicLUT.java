/*
 * Maps each input byte through the real intrinsic's cached lookup tables and writes the result
 * into the output allocation.
 */
package com.oblazo.multilayerphoto.renderscript;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicLUT;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's ScriptIntrinsicLUT under Robolectric: every byte of the input is
 * looked up in its channel's table (the real setRed/setGreen/setBlue/setAlpha fill the tables,
 * identity by default) and written to the output allocation.
 */
@Implements(ScriptIntrinsicLUT.class)
public class ShadowScriptIntrinsicLUT {
    @RealObject
    private ScriptIntrinsicLUT real;

    @Implementation
    protected void forEach(Allocation ain, Allocation aout) {
        byte[] tables = ReflectionHelpers.getField(real, "mCache");
        int[] v = ShadowAllocation.read(ain);
        // mCache holds four 256-entry tables in the order red, green, blue, alpha. channel(i)
        // picks the byte's table from the host's order, so a red byte of 200 reads entry 200 and a
        // blue one reads entry 2 * 256 + 200.
        for (int i = 0; i < v.length; i++) v[i] = tables[ShadowAllocation.channel(i) * 256 + v[i]] & 0xff;
        ShadowAllocation.write(aout, v);
    }
}
