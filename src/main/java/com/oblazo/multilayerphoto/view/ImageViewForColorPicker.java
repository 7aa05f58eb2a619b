/*
 * A custom view for choosing a colour in one of two modes. In sample mode it draws a bitmap
 * through a matrix with a crosshair at the view centre. On each draw it reads the bitmap pixel
 * under that centre into selectedColor. In palette mode it draws a 64-entry table as an 8×8 grid,
 * and touches pick the cell under the finger. Both modes copy the chosen colour to colorTarget's
 * background when one is set. Scale and gesture detectors handle touches only in sample mode.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.layers.AppState;
import app.packs.BitmapUtils;

/**
 * Displays a bitmap to be used with a color selector.
 * Has modes to select color from the bitmap or palette and an optional
 * target view to show the selected color.
 */

public class ImageViewForColorPicker extends View {

	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	Matrix matrix;
	Bitmap bitmap;
	/**
	 * Size last reported by onSizeChanged; viewWidth 0 means not yet laid out, and matrix updates
	 * are skipped until then.
	 */
	float pivotX, pivotY;
	int viewWidth = 0;
	int viewHeight;
	/**
	 * Canvas size recorded on each draw; pickColor divides by these values, so a touch before the
	 * first draw divides by zero.
	 */
	int drawWidth, drawHeight;

	public static int MODE_SAMPLE = 0;
	public static int MODE_PALETTE = 1;

	/**
	 * 64 colours in row-major order: index = row * 8 + column.
	 */
	int palette[] = {
		0xffff0040 ,0xff131313 ,0xff1b1b1b ,0xff272727 ,0xff3d3d3d ,0xff5d5d5d ,0xff858585 ,0xffb4b4b4,
		0xffffffff ,0xffc7cfdd ,0xff92a1b9 ,0xff657392 ,0xff424c6e ,0xff2a2f4e ,0xff1a1932 ,0xff0e071b,
		0xff1c121c ,0xff391f21 ,0xff5d2c28 ,0xff8a4836 ,0xffbf6f4a ,0xffe69c69 ,0xfff6ca9f ,0xfff9e6cf,
		0xffedab50 ,0xffe07438 ,0xffc64524 ,0xff8e251d ,0xffff5000 ,0xffed7614 ,0xffffa214 ,0xffffc825,
		0xffffeb57 ,0xffd3fc7e ,0xff99e65f ,0xff5ac54f ,0xff33984b ,0xff1e6f50 ,0xff134c4c ,0xff0c2e44,
		0xff00396d ,0xff0069aa ,0xff0098dc ,0xff00cdf9 ,0xff0cf1ff ,0xff94fdff ,0xfffdd2ed ,0xfff389f5,
		0xffdb3ffd ,0xff7a09fa ,0xff3003d9 ,0xff0c0293 ,0xff03193f ,0xff3b1443 ,0xff622461 ,0xff93388f,
		0xffca52c9 ,0xffc85086 ,0xfff68187 ,0xfff5555d ,0xffea323c ,0xffc42430 ,0xff891e2b ,0xff571c27,
	};

	public int selectedColor = Color.BLACK;
	public View colorTarget = null;
	int mode = MODE_SAMPLE;

	public ImageViewForColorPicker(Context context) {
		super(context);
		initDetectors(context);
	}
	public ImageViewForColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDetectors(context);
	}

	private void initDetectors(Context context) {
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context, new ColorPickerScaleListener(this));
		gestureDetector = new GestureDetector(context, new PickerGestureListener(this));
	}

	/**
	 * Starts from the main edit screen's photo view matrix. It then scales by 0.75 about the point
	 * (viewHeight/2, viewHeight/2), using integer halves of the height for both axes.
	 */
	public void updateMatrix() {
		if (viewWidth == 0)
			return;
		matrix = new Matrix();
		MainEditScreen activity = (MainEditScreen) AppState.getActivity();
		matrix.postConcat(activity.photoView.viewMatrix);
		matrix.postTranslate(-viewHeight / 2, -viewHeight / 2);
		matrix.postScale(0.75f, 0.75f);
		matrix.postTranslate(viewHeight / 2, viewHeight / 2);
		invalidate();
	}
	
	/**
	 * Centres the bitmap and shrinks it to 98% of the largest size that fits. Example: a 1000×500
	 * view with a 2000×2000 bitmap gives scales 0.5 and 0.25. It uses 0.245, so the bitmap is
	 * drawn 490×490 at offset (255, 5).
	 */
	public void fitBitmap() {
		if (viewWidth == 0)
			return;
		matrix = new Matrix();
		float dw = bitmap.getWidth();
		float dh = bitmap.getHeight();
        float widthScale = viewWidth / dw;
        float heightScale = viewHeight / dh;
        float scale = Math.min(widthScale, heightScale) * 0.98f;
        
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - (dw * scale)) / 2f, (viewHeight - (dh * scale)) / 2f);
		invalidate();
	}
	
	float matrixScale(Matrix matrix) { // return current scale in x direction
		float[]f = new float[9];
		matrix.getValues(f);
		// Length of the mapped x axis, so rotation does not change it. Example: scale 2 rotated
		// 90° gives f[0]=0, f[3]=2, result 2.
		return (float) Math.sqrt(f[0]*f[0] + f[3]*f[3]);
	}

	void pickColor(MotionEvent ev) {
		float f[] = new float[2];
		f[0] = ev.getX();
		f[1] = ev.getY();
		int x = (int)f[0];
		int y = (int)f[1];
		// Maps the touch to one of 8 columns. Example: x 130 on a 400-wide canvas gives 130*8/400
		// = 2.6, so column 2.
		x = (int) ((x*8f)/drawWidth);
		y = (int) ((y*8f)/drawHeight);
		// Clamping keeps drags past any edge on the nearest cell.
		if (x < 0)
			x = 0;
		if (x > 7)
			x = 7;
		if (y < 0)
			y = 0;
		if (y > 7)
			y = 7;
		selectedColor = palette[(y*8) + x];
		if (colorTarget != null) {
			colorTarget.setBackgroundColor(selectedColor);
		}
	}

    @Override
    public void onDraw(Canvas canvas) {
		// Saved for pickColor, which converts touch coordinates with these values.
		drawWidth = canvas.getWidth();
		drawHeight = canvas.getHeight();
    	try {
			Paint paint = new Paint();
			// No filtering, so zoomed pixels stay sharp and match the sampled pixel.
			paint.setFilterBitmap(false);
			if (mode == MODE_SAMPLE) {
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, paint);
				}
				float centerX = drawWidth/2;
				float centerY = drawHeight/2;
				// Crosshair ring radius is one seventh of the canvas height; each arm stops 5px
				// short of the centre.
				int radius = (drawHeight/7);
				Path path = new Path();
				path.moveTo(centerX-radius+4, centerY);
				path.lineTo(centerX-5, centerY);
				path.moveTo(centerX+radius-4, centerY);
				path.lineTo(centerX+5, centerY);
				path.moveTo(centerX, centerY-radius+4);
				path.lineTo(centerX, centerY-5);
				path.moveTo(centerX, centerY+radius-4);
				path.lineTo(centerX, centerY+5);

				Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				paint2.setStyle(Paint.Style.STROKE);
				paint2.setStrokeWidth(3);
				paint2.setPathEffect(new DashPathEffect(new float[] {8,8},0));
				paint2.setColor(0x7f000000);
				// The same path is drawn twice: once in the shadow colour offset by (1,1), then in
				// the highlight colour offset by a net (-1,-1).
				path.offset(1,1);
				canvas.drawPath(path, paint2);
				canvas.drawCircle(centerX+1, centerY+1, radius, paint2);
				paint2.setColor(0xffff4040);
				path.offset(-2,-2);
				canvas.drawPath(path, paint2);
				canvas.drawCircle(centerX-1, centerY-1, radius, paint2);
				
				float f[] = {drawWidth/2, drawHeight/2};
				// The view centre is mapped through the matrix to bitmap pixel coordinates, which
				// are bounds-checked before sampling.
				float[]ff = BitmapUtils.mapPoints(f,matrix,true);
				int x = (int) ff[0];
				int y = (int) ff[1];
				if (x >= 0 && x <  bitmap.getWidth() && y >= 0 && y < bitmap.getHeight()) {
					selectedColor = bitmap.getPixel(x,y);
				} else { // outside image
					// A centre outside the bitmap reports black.
					selectedColor = Color.BLACK;
				}
				if (colorTarget != null) {
					colorTarget.setBackgroundColor(selectedColor);
				}

			}
			if (mode == MODE_PALETTE) {
				// Each palette entry becomes one pixel of an 8×8 bitmap. The bitmap is stretched
				// over the whole canvas without smoothing, so cells have hard edges.
				Bitmap bm = BitmapUtils.createBitmapSafe(8,8);
				int k = 0;
				for (int y = 0; y < 8; y++) {
					for (int x = 0; x < 8; x++) {
						bm.setPixel(x,y,palette[k++]);
					}
				}
				Paint paint2 = new Paint();
				paint2.setAntiAlias(false);
				paint2.setFilterBitmap(false);
				canvas.drawBitmap(bm, new Rect(0,0,8,8), new Rect(0,0,drawWidth,drawHeight), paint2);
				
			}
		} catch (OutOfMemoryError ignore) {
    	} catch (NoClassDefFoundError ignore) {
       	} catch (Exception ignore) {
		} 
    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        try {
            // A zero dimension keeps the previous size instead of overwriting it.
            if (w > 0)
            	viewWidth = w;
            if (h > 0)
				viewHeight = h;
            updateMatrix();
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
        try {
			if (mode == MODE_SAMPLE) {
				scaleDetector.onTouchEvent(ev);
				gestureDetector.onTouchEvent(ev);
			} else {
				// Palette picks follow the finger on both press and drag.
				if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
					pickColor(ev);
			}
		} catch (Exception e) {
    	} 
        return true;
    }
    
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Recomputes the matrix so the new bitmap is placed through updateMatrix.
		updateMatrix();
	}
	
	/**
	 * Set mode.
	 * @param mode MODE_SAMPLE or MODE_PALETTE
	 * @param bitmap initial main bitmap to display
	 */
	public void setMode(int mode, Bitmap bitmap) {
		this.mode = mode;
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
		invalidate();
		// The palette draw path never pushes the colour, so the current selection is shown here.
		// Sample mode updates the target on every draw.
		if (mode == MODE_PALETTE && colorTarget != null) {
			colorTarget.setBackgroundColor(selectedColor);
		}
	}
}
