/*
 * Keeps the selection as one ARGB bitmap whose alpha carries the selection strength. getPixels
 * copies the whole bitmap into an int array, and setPixels writes the array into a fresh bitmap.
 * init, create and fromCurrentLayer set the bitmap's size; invert and apply recolour it; refresh
 * rescales it when the background size changes.
 */
package app.layers;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import app.layers2.Layer;
import app.packs.BitmapUtils;

/**
 * The selection mask: a bitmap the size of the background layer in which selected pixels are red
 * and the alpha is the selection strength. A 2 x 2 bitmap stands for "no selection yet".
 */
public class SelectionMask {

    /**
     * Only its RGB part is used; the alpha always comes from the pixel itself.
     */
    private static final int MASK_COLOR = 0xFFFF0000;

    public Bitmap bitmap;

    /**
     * Placeholder mask; entering selection mode replaces it with a full one.
     */
    public void init() {
        bitmap = BitmapUtils.createBitmapSafe(2, 2);
    }

    /**
     * An empty mask (nothing selected) the size of the background layer.
     */
    public void create() {
        Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
        bitmap = BitmapUtils.createBitmapSafe(background.getWidth(), background.getHeight());
    }

    /**
     * Inverts the selection.
     */
    public void invert() {
        int[] pixels = getPixels();
        for (int i = 0; i < pixels.length; i++) {
            // Alpha a becomes 255 - a: a fully selected 255 turns into 0, and a half-strength 128
            // turns into 127.
            pixels[i] = ((255 - (pixels[i] >>> 24)) << 24) | (MASK_COLOR & 0xFFFFFF);
        }
        setPixels(pixels);
    }

    /**
     * Commits a newly assigned bitmap as the mask: every pixel keeps its alpha and takes the mask
     * colour.
     */
    public void apply() {
        int[] pixels = getPixels();
        for (int i = 0; i < pixels.length; i++) {
            // For example, the pixel 0x80123456 becomes 0x80FF0000.
            pixels[i] = (pixels[i] & 0xFF000000) | (MASK_COLOR & 0xFFFFFF);
        }
        setPixels(pixels);
    }

    /**
     * Scales the mask to the background size after the background was resized.
     */
    public void refresh() {
        Bitmap background = AppState.document.getBackgroundLayer().thumbnail;
        // Nothing is scaled when there is no mask, when the mask is the 2-pixel-wide placeholder,
        // or when it already matches the background.
        if (bitmap == null || bitmap.getWidth() == 2
                || (bitmap.getWidth() == background.getWidth() && bitmap.getHeight() == background.getHeight()))
            return;
        Bitmap scaled = BitmapUtils.createBitmapSafe(background.getWidth(), background.getHeight());
        BitmapUtils.drawScaled(bitmap, scaled);
        bitmap = scaled;
    }

    /**
     * Selects the visible pixels of the current layer.
     */
    public void fromCurrentLayer() {
        create();
        Layer layer = AppState.document.getCurrentLayer();
        LayerOps.drawLayer(layer, bitmap);
        apply();
    }

    /**
     * Draws a mask as its inverse (unselected pixels selected).
     */
    public ColorFilter getColorFilter() {
        // A mask pixel with alpha 200 draws as red with alpha 55, and an empty pixel draws as
        // opaque red.
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 0, 255,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, -1, 255}));
    }

    private int[] getPixels() {
        // The array holds width times height ints, so a large mask allocates all of it at once.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Writes into a new bitmap, so a bitmap still shared with a paint layer is left alone.
     */
    private void setPixels(int[] pixels) {
        Bitmap mask = BitmapUtils.createBitmapSafe(bitmap.getWidth(), bitmap.getHeight());
        mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        bitmap = mask;
    }
}
