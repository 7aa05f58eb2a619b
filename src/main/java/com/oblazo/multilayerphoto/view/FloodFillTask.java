package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.packs.BackgroundTask2;
import app.packs.BitmapUtils;

class FloodFillTask extends BackgroundTask2
{
	final MainEditScreen screen;
	FloodFillTask(MainEditScreen _screen,Context _context, String msg)
	{
		super(_context,msg);
		screen = _screen;
	}
	public Integer runInBackground() 
	{		
		
		int color = AppState.getParams().getInt("selection_color");
		int threshold = AppState.getParams().getInt("selection_threshold");
		// Changes the overlay bitmap in place on the worker thread, using the shape's selection
		// color and threshold.
		BitmapUtils.fadeByColorDistance(screen.photoView.overlayBitmap, color, threshold); 
		return 0;
	}
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		// The bitmap was changed off the UI thread, so the redraw is only requested here.
		Bitmap b = screen.photoView.overlayBitmap;
		b.setPixel(0, 0, b.getPixel(0, 0)); // rewrite one pixel so the changed bitmap is redrawn
		screen.photoView.invalidate();
	}	
}
