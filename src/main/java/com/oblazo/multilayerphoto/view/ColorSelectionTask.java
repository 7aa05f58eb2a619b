/*
 * Reads the selection color and threshold from AppState params and fades a copy of the photo
 * view's overlay by color distance in the background. The copy replaces the overlay only in
 * onFinished. The result field carries the bitmap from runInBackground to onFinished, which runs
 * after it has been set.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class ColorSelectionTask extends BackgroundWorker
{
	final MainEditScreen screen;
	ColorSelectionTask(MainEditScreen _screen,Context _context, String msg)
	{
		super(_context,msg);
		screen = _screen;
	}
	Bitmap result;
	public Integer runInBackground() 
	{		
		
		// Read on the worker thread when the task runs, so the parameter values at that moment
		// apply.
		int color = AppState.getParams().getInt("selection_color");
		int threshold = AppState.getParams().getInt("selection_threshold");
		// Changes a copy of the overlay bitmap on the worker thread, using the shape's selection
		// color and threshold, so the view never draws a half-changed bitmap.
		result = BitmapUtils.copyBitmap(screen.photoView.overlayBitmap);
		BitmapUtils.fadeByColorDistance(result, color, threshold); 
		return 0;
	}
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		// The copy was changed off the UI thread, so it is shown and redrawn only here.
		screen.photoView.overlayBitmap = result;
		Bitmap b = screen.photoView.overlayBitmap;
		b.setPixel(0, 0, b.getPixel(0, 0)); // rewrite one pixel so the changed bitmap is redrawn
		screen.photoView.invalidate();
	}	
}
