/*
 * Builds a palette from a bitmap with a new OctreeQuantizer; mapPixel works only after
 * buildPalette and returns a pixel's palette colour through the quantizer's index.
 */
package app.packs;

import android.graphics.Bitmap;

public class PaletteReducer {
	int[] palette;
	OctreeQuantizer quantizer;
	private int maxColors = 256;
	private boolean enabled = true;

	public void buildPalette(Bitmap src, int maxColors, boolean removeTransparent) {
		this.quantizer = new OctreeQuantizer(this);
		this.quantizer.setMaxColors(maxColors);
		this.quantizer.processBitmap(src);
		this.palette = this.quantizer.getPalette();
	}

	public int mapPixel(Bitmap src, int x, int y) {
		return this.palette[this.quantizer.getPaletteIndex(src.getPixel(x, y))];
	}
}
