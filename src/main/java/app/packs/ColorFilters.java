/*
 * Builds Android ColorMatrix objects from slider values and wraps them as filters for drawing.
 * adjustmentFilter chains a hue rotation with adjustmentMatrix, which applies saturation first and
 * then contrast, brightness and per-channel shifts in one affine step. The order matters because
 * each postConcat applies after the matrix before it.
 */
package app.packs;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour matrices for the colour adjustments, the selection overlay and the mask effects. Every
 * value is an offset from neutral, so all zeros give the identity.
 */
public final class ColorFilters {

    private ColorFilters() {
    }

    /**
     * brightness, contrast, saturation and temperature run from -100 to 100, hue from -180 to 180
     * degrees and red, green, blue from -256 to 256 (added to the channel).
     */
    public static ColorFilter adjustmentFilter(int brightness, int contrast, int saturation, int temperature, int hue, int red, int green, int blue) {
        ColorMatrix cm = hueMatrix(hue);
        // Temperature warms by adding red and removing blue, up to 64 each at 100.
        int warm = temperature * 64 / 100;
        // Brightness is scaled to 128 per 100 before it becomes a channel offset; for example, 50
        // becomes 64.
        cm.postConcat(adjustmentMatrix(brightness * 128 / 100, contrast, saturation, red + warm, green, blue - warm));
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * brightness, red, green and blue are added to the channels (0..255 scale); contrast and
     * saturation are -100 to 100 (-100 gives flat grey or no colour, 100 doubles).
     */
    public static ColorMatrix adjustmentMatrix(int brightness, int contrast, int saturation, int red, int green, int blue) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation -100 gives a factor of 0 (grey), and 100 gives a factor of 2.
        cm.setSaturation(1 + saturation / 100f);
        // Contrast scales around mid grey 128.
        float scale = 1 + contrast / 100f;
        // For example, contrast 50 gives scale 1.5 and shift -64, so 128 stays 128 and 200 becomes
        // 236.
        float shift = 128 * (1 - scale) + brightness;
        cm.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift + red,
                0, scale, 0, 0, shift + green,
                0, 0, scale, 0, shift + blue,
                0, 0, 0, 1, 0}));
        return cm;
    }

    /**
     * Identity plus a translation of each colour channel.
     */
    public static ColorMatrix colorShiftMatrix(int r, int g, int b) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, r,
                0, 1, 0, 0, g,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0});
    }

    /**
     * Turns the red selection overlay green: red moves into the green channel.
     */
    public static float[] greenTint() {
        // Output green takes the input red, red and blue become 0, and alpha passes through.
        return new float[]{
                0, 0, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 1, 0};
    }

    /**
     * Saturation offset: 0 keeps the colours, -1 removes them.
     */
    public static ColorFilter saturationFilter(float saturation) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1 + saturation);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Rotates the hue around the grey axis, keeping luminance.
     */
    private static ColorMatrix hueMatrix(int degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        // The luminance weights of red, green and blue sum to 1. At 0 degrees c is 1 and s is 0,
        // which reduces the matrix to the identity.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
