/*
 * Colour with three int channels, which can hold values outside 0 to 255 during arithmetic unless
 * DitherUtils.clampChannels is set. Each operation returns a new RgbColor, and toColorInt always
 * clamps when converting back.
 */
package app.packs;

import android.graphics.Color;

// Stores color in RGB
class RgbColor {
    int red, green, blue;
    public RgbColor(int sentColor) {
        // Takes bits 16-23, 8-15 and 0-7 and drops alpha: 0x80102030 gives 16, 32 and 48, already
        // in range, so this constructor does not clamp.
        red = (sentColor >> 16) & 0x000000ff;
        green = (sentColor >> 8) & 0x000000ff;
        blue = sentColor & 0x000000ff;
    }

    public RgbColor(int sentRed, int sentGreen, int sentBlue) {
        // Clamps to 0 to 255 only when DitherUtils.clampChannels is set. Otherwise negative or
        // above-255 values are kept.
        red = clampIfEnabled(sentRed);
        green = clampIfEnabled(sentGreen);
        blue = clampIfEnabled(sentBlue);
    }

    public RgbColor plus(RgbColor delta) {
        return new RgbColor(red + delta.red, green + delta.green, blue + delta.blue);
    }
    public int clampChannel(int val) {
        return Math.max(0, Math.min(255, val));
    }
    public int clampIfEnabled(int val) {
        return (DitherUtils.clampChannels) ? clampChannel(val) : val;
    }
    public RgbColor scaled(double k) {
        // Each channel is cast to int, which truncates toward zero: 100 times 0.25 gives 25, and
        // -7 times 0.5 gives -3.
        return new RgbColor((int) (red * k), (int) (green * k), (int) (blue * k));
    }

    public RgbColor minus(RgbColor color) {
        return new RgbColor(red - color.red, green - color.green, blue - color.blue);
    }

    public int toColorInt() {
        return Color.rgb(clampChannel(red), clampChannel(green), clampChannel(blue));
    }
}
