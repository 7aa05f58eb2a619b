/*
 * Holds one layer's placement, style, text and payload, with a JSON round trip that HistoryManager
 * and LayerDocument snapshots depend on. The layer's pixels live in a temp file named from
 * layerId, which loadThumbnail reads and saveThumbnail writes. The render methods draw 128 by 128
 * previews: a shape fitted to the background layer's size, an SVG from data, or the text.
 * applyParams copies text settings out of a LayerParams bag using the keys that
 * LayerParams.copyTextFrom writes.
 */
package app.layers2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import app.packs.Shape;
import app.packs.TextStyle;

import com.caverock.androidsvg.SVG;

import org.json.JSONObject;

public class Layer {
	
	/**
	 * These three arrays are parallel: blendMode indexes all of them, so an entry added to one
	 * must be added at the same position in the other two.
	 */
	public static PorterDuff.Mode BLEND_MODES[] = { 
		PorterDuff.Mode.SRC_OVER, 
		PorterDuff.Mode.SRC_IN, 
		PorterDuff.Mode.SRC_ATOP, 
		PorterDuff.Mode.DST_IN,
		PorterDuff.Mode.DST_ATOP, 
		PorterDuff.Mode.SRC_OUT, 
		PorterDuff.Mode.DST_OUT, 
		PorterDuff.Mode.XOR, 
		PorterDuff.Mode.DARKEN, 
		PorterDuff.Mode.LIGHTEN, 
		PorterDuff.Mode.MULTIPLY, 
		PorterDuff.Mode.SCREEN, 
		PorterDuff.Mode.OVERLAY
	};
	
	public static String[] BLEND_MODE_NAMES = new String[] {
		"Source Over (Normal)",
		"Source In",
		"Source Atop",
		"Destination In",
		"Destination Atop",
		"Source Out",
		"Destination Out",
		"Exclusive Or",
		"Darken",
		"Lighten",
		"Multiply",
		"Screen",
		"Overlay"
	};
	
	public static Integer[] BLEND_MODE_ICONS = new Integer[] {
		R.drawable.blendmode_src_over, 
		R.drawable.blendmode_src_in,
		R.drawable.blendmode_src_atop, 
		R.drawable.blendmode_dst_in,
		R.drawable.blendmode_dst_atop, 
		R.drawable.blendmode_src_out,
		R.drawable.blendmode_dst_out,
		R.drawable.blendmode_xor,
		R.drawable.blendmode_darken,
		R.drawable.blendmode_lighten,
		R.drawable.blendmode_multiply,
		R.drawable.blendmode_screen,
		R.drawable.blendmode_overlay
	};
	
	public String name;
	public int transparency;
	public int blendMode;
	public double angle;
	public String clippingMask;
	public String data;
	public boolean locked;
	public double posX;
	public double posY;
	public double scaleX;
	public double scaleY;
	public String text;
	public TextStyle textStyle;
	public int type;
	public boolean visible;
	/**
	 * Set by LayerDocument.addLayer; id 0 marks the background layer and the id also names the
	 * pixel file.
	 */
	public int layerId;	
	public Bitmap thumbnail;
	/**
	 * -1 means no history snapshot; HistoryManager sets it and restoreLayers then uses the "_bak"
	 * file instead.
	 */
	public int lastBmpChangeHistoryIdx;
	public int group;
	public double dpi;
	public int unit;
	public View view;
	
	/**
	 * layerId keeps Java's default 0 here, so a new layer counts as the background until addLayer
	 * assigns an id.
	 */
	public Layer () {
		name = "";
		type = 1;
		transparency = 0;
		blendMode = 0;
		clippingMask = "";
		group = 0;
		dpi = 72;
		unit = 1;
		posX = 0.0;
		posY = 0.0;
		scaleX = 1.0;
		scaleY = 1.0;
		angle = 0.0;
		visible = true;
		locked = false;
		text = "";
		textStyle = new TextStyle();
		data = "";
		lastBmpChangeHistoryIdx = -1;
	}
	
	public String getFilePath () {
		return FileUtils.getTempDir() + "/" + "layer" + layerId;
	}
	
	/**
	 * Keys from "id" through "textStyle" are required; the others are optional and keep their
	 * current values when absent. Any exception is swallowed, so fields read before a failing key
	 * stay updated.
	 */
	public void fromJson (String json) {
		try {
			JSONObject jlayer = new JSONObject(json);
			layerId = jlayer.getInt("id");
			type = jlayer.getInt("type");
			transparency = jlayer.getInt("transparency");
			posX = jlayer.getDouble("x");
			posY = jlayer.getDouble("y");
			scaleX = jlayer.getDouble("scaleX");
			scaleY = jlayer.getDouble("scaleY");
			angle = jlayer.getDouble("angle");
			text = jlayer.getString("text");
			textStyle = new TextStyle();
			textStyle.loadFromJson(jlayer.getString("textStyle"));
			if (jlayer.has("name")) {
				name = jlayer.getString("name");
			}
			if (jlayer.has("visible")) {
				visible = jlayer.getBoolean("visible");
			}
			if (jlayer.has("locked")) {
				locked = jlayer.getBoolean("locked");
			}
			if (jlayer.has("data")) {
				data = jlayer.getString("data");
			}
			if (jlayer.has("blending_mode")) {
				blendMode = jlayer.getInt("blending_mode");
			}
			if (jlayer.has("lastBmpChangeHistoryIdx")) {
				lastBmpChangeHistoryIdx = jlayer.getInt("lastBmpChangeHistoryIdx");
			}
			if (jlayer.has("clippingMask")) {
				clippingMask = jlayer.getString("clippingMask");
			}
			if (jlayer.has("group")) {
				group = jlayer.getInt("group");
			}
			if (jlayer.has("dpi")) {
				dpi = jlayer.getDouble("dpi");
			}
			if (jlayer.has("unit")) {
				unit = jlayer.getInt("unit");
			}
		} catch (Exception e) {
		}
	}
	
	public Bitmap renderShape () {
		int w = 128, h = 128;
		Bitmap bmp = BitmapUtils.createFilledBitmap(w, h, Color.TRANSPARENT);
		if (bmp != null) {
			Shape shape = new Shape(data);
			Bitmap bgBitmap = AppState.document.getBackgroundLayer().thumbnail;
			// Fits the background thumbnail into the box while keeping its aspect. Example: 1024
			// by 768 gives min(0.125, 0.167) = 0.125, so 128 by 96, centred.
			float scaleFactor = Math.min((float)bmp.getWidth() / bgBitmap.getWidth(), (float)bmp.getHeight() / bgBitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.postTranslate(-bgBitmap.getWidth() / 2, -bgBitmap.getHeight() / 2);
			matrix.postScale(scaleFactor, scaleFactor);
			matrix.postTranslate(bmp.getWidth() / 2, bmp.getHeight() / 2);
			shape.draw(new Canvas(bmp), matrix, 0, PorterDuff.Mode.SRC_OVER, w, h, null);
		}
		return bmp;
	}
	
	public Bitmap renderVector () {
		int w = 128, h = 128;
		Bitmap bmp = BitmapUtils.createFilledBitmap(w, h, Color.TRANSPARENT);
		if (bmp == null) {
			return bmp;
		}
		// A missing bitmap or empty data returns a transparent or null result without parsing.
		if ((data == null) || data.isEmpty()) {
			return bmp;
		}
		try {
			Canvas canvas = new Canvas(bmp);
			SVG svg = SVG.getFromString(data);
			float pathWidth = svg.getDocumentWidth();
			float pathHeight = svg.getDocumentHeight();
			// SVGs with no usable size are treated as 512 by 512 so that the scale factor below
			// stays finite.
			if ((pathWidth <= 0) || (pathHeight <= 0)) {
				pathWidth = 512;
				pathHeight = 512;
				svg.setDocumentWidth(pathWidth);
				svg.setDocumentHeight(pathHeight);
			}
			float scaleFactor = Math.min((float)w / pathWidth, (float)h / pathHeight);
			Matrix transform = new Matrix();
			transform.postScale(scaleFactor, scaleFactor);
			// Centres the scaled drawing. Example: 256 by 128 scales by 0.5 to 128 by 64, offset
			// 32 down.
			transform.postTranslate((w - pathWidth * scaleFactor) / 2, (h - pathHeight * scaleFactor) / 2);
			canvas.save();
			canvas.concat(transform);
			svg.renderToCanvas(canvas);
			canvas.restore();
		} catch (Exception e) { e.printStackTrace(); } catch (OutOfMemoryError e) { e.printStackTrace(); }
		return bmp;
	}
	
	public Bitmap renderText () {
		int w = 128, h = 128;
		Bitmap bmp = BitmapUtils.createFilledBitmap(w, h, Color.TRANSPARENT);
		if (bmp != null) {
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAntiAlias(true);
			// With size 40 and baseline y 40, the first line sits at the top edge; text wider than
			// 128 is cut off.
			paint.setTextSize(40);
			if (textStyle.fillMode.equals("linear_gradient")) {
				paint.setShader(textStyle.createGradient(0, 0, 128, 40));
			} else {
				paint.setColor(textStyle.textColor);
			}
			canvas.drawText(text, 0, 40, paint);
		}
		return bmp;
	}
	
	public PorterDuff.Mode getBlendModeValue () {
		// No range check: a blendMode outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		return Layer.BLEND_MODES[blendMode];
	}
	
	public boolean isBackground () {
		return layerId == 0;
	}
	
	public void loadThumbnail () {
		int sampleSize = 1;
		// Tries sample sizes 1, 2 and 4; after 4 the size becomes 8 and the loop ends, leaving a 2
		// by 2 bitmap as the last resort.
		do {
			thumbnail = BitmapUtils.decodeSampled(getFilePath(), sampleSize);
			sampleSize *= 2;
		} while ((thumbnail == null) && (sampleSize < 8));
		if (thumbnail == null) {
			thumbnail = BitmapUtils.createBitmapSafe(2, 2); 
		}
	}

	public void saveThumbnail () {
		BitmapUtils.savePng(thumbnail, getFilePath());
	}
	
	public void applyParams (LayerParams params) {
		text = params.getString("text_txt");
		// Key names must match LayerParams.copyTextFrom; the gradient uses exactly five color
		// slots.
		textStyle.setBasics(params.getInt("text_font_id"), params.getString("text_font_filename"), params.getInt("text_color"), params.getInt("text_decor"), params.getInt("text_contour_mode"), params.getInt("text_contour_color"), params.getInt("text_alin"));
		textStyle.shadowColor = params.getInt("shadowColor");
		textStyle.glowColor = params.getInt("glowColor");
		textStyle.shadowGlowTransparency = params.getInt("shadowGlowTransparency");	
		textStyle.shadowOffsetX = params.getInt("shadowOffsetX");	
		textStyle.shadowOffsetY = params.getInt("shadowOffsetY");	
		textStyle.shadowGlowSize = params.getInt("shadowGlowSize");	
		textStyle.lineSpacing = params.getInt("lineSpacing");	
		textStyle.contourStrokeWidth = params.getInt("contourStrokeWidth");	
		textStyle.wordWrapChars = params.getInt("wordWrapChars");	
		textStyle.fillMode = params.getString("fill_mode");	
		textStyle.gradientAngle = params.getInt("linear_gradient_angle");	
		textStyle.gradientColorsCount = params.getInt("gradient_colors_count");	
		textStyle.gradientColors[0] = params.getInt("gradient_color_0");	
		textStyle.gradientColors[1] = params.getInt("gradient_color_1");	
		textStyle.gradientColors[2] = params.getInt("gradient_color_2");	
		textStyle.gradientColors[3] = params.getInt("gradient_color_3");	
		textStyle.gradientColors[4] = params.getInt("gradient_color_4");	
		textStyle.curvedTextMode = params.getString("curved_text_mode");	
		textStyle.curvedTextV = params.getInt("curved_text_v");	
		textStyle.curvedTextH = params.getInt("curved_text_h");	
	}
	
	public String toJson () {
		try {
			JSONObject jlayer = new JSONObject();
			jlayer.put("id", layerId);
			jlayer.put("name", name);
			jlayer.put("type", type);
			jlayer.put("transparency", transparency);
			jlayer.put("x", posX);
			jlayer.put("y", posY);
			jlayer.put("scaleX", scaleX);
			jlayer.put("scaleY", scaleY);
			jlayer.put("angle", angle);
			jlayer.put("text", text);
			// textStyle is nested as a JSON string, which fromJson reads back with getString.
			jlayer.put("textStyle", textStyle.toJson());
			jlayer.put("visible", visible);
			jlayer.put("locked", locked);
			jlayer.put("data", data);
			jlayer.put("blending_mode", blendMode);
			jlayer.put("lastBmpChangeHistoryIdx", lastBmpChangeHistoryIdx);
			jlayer.put("clippingMask", clippingMask);
			jlayer.put("group", group);
			jlayer.put("dpi", dpi);
			jlayer.put("unit", unit);
			return jlayer.toString();
		} catch (Exception e) {
		}
		// Returned when building fails, so a caller can still parse it as an empty object.
		return "{}";
	}
	
}
