/*
 * Key-value parameter bag, built on JsonWrapper, that carries tool and layer settings by string
 * key, with "type" set to 0 from the start. The reset methods write default groups for brush,
 * selection and color adjustment; setBounds and getBounds store a Rect as four ints; copyTextFrom
 * fills the text keys that Layer.applyParams reads back.
 */
package app.layers2;

import android.graphics.Color;
import android.graphics.Rect;

import app.packs.JsonWrapper;

public class LayerParams extends JsonWrapper {
	
	public LayerParams (){
		putInt("type", 0);
	}
	
	/**
	 * Each coordinate is read under its own key, so setBounds must run first for meaningful
	 * values.
	 */
	public Rect getBounds () {
		return new Rect(getInt("left"), getInt("top"), getInt("right"), getInt("bottom"));
	}
	
	public int getType () {
		return getInt("type");
	}
	
	public void resetBrush () {
		putInt("brush_type", 0);
		putInt("brush_color", Color.BLUE);
		putInt("brush_size", 32);
		putInt("brush_transparency", 0);
		putBoolean("in_selection", false);
	}
	
	public void setBounds (Rect rect) {
		putInt("left", rect.left);
		putInt("top", rect.top);
		putInt("right", rect.right);
		putInt("bottom", rect.bottom);
	}
	
	public void resetSelection () {
		putInt("selection_color", Color.BLACK);
		putInt("selection_threshold", 10);
	}
	
	public void resetColorAdjust () {
		putInt("brightness", 100);
		putInt("contrast", 100);
		putInt("hue", 180);
		putInt("saturation", 100);
		putInt("red", 256);
		putInt("green", 256);
		putInt("blue", 256);
	}
	
	/**
	 * Key names must stay in step with Layer.applyParams; "text_decor" carries the style's
	 * shadowGlow value.
	 */
	public void copyTextFrom (Layer layer) {
		putString("text_txt", layer.text);
		putInt("text_color", layer.textStyle.textColor);
		putInt("text_font_id", layer.textStyle.fontId);
		putString("text_font_filename", layer.textStyle.fontFilename);
		putInt("text_decor", layer.textStyle.shadowGlow);
		putInt("text_contour_mode", layer.textStyle.contourMode);
		putInt("text_contour_color", layer.textStyle.contourColor);
		putInt("text_alin", layer.textStyle.align);
		putInt("shadowColor", layer.textStyle.shadowColor);
		putInt("glowColor", layer.textStyle.glowColor);
		putInt("shadowGlowTransparency", layer.textStyle.shadowGlowTransparency);
		putInt("shadowGlowSize", layer.textStyle.shadowGlowSize);
		putInt("shadowOffsetX", layer.textStyle.shadowOffsetX);
		putInt("shadowOffsetY", layer.textStyle.shadowOffsetY);
		putInt("lineSpacing", layer.textStyle.lineSpacing);
		putInt("contourStrokeWidth", layer.textStyle.contourStrokeWidth);
		putInt("wordWrapChars", layer.textStyle.wordWrapChars);
		putString("fill_mode", layer.textStyle.fillMode);
		putInt("linear_gradient_angle", layer.textStyle.gradientAngle);
		putInt("gradient_colors_count", layer.textStyle.gradientColorsCount);
		putInt("gradient_color_0", layer.textStyle.gradientColors[0]);
		putInt("gradient_color_1", layer.textStyle.gradientColors[1]);
		putInt("gradient_color_2", layer.textStyle.gradientColors[2]);
		putInt("gradient_color_3", layer.textStyle.gradientColors[3]);
		putInt("gradient_color_4", layer.textStyle.gradientColors[4]);
		putString("curved_text_mode", layer.textStyle.curvedTextMode);
		putInt("curved_text_v", layer.textStyle.curvedTextV);
		putInt("curved_text_h", layer.textStyle.curvedTextH);
	}
		
}
