/*
 * Applies a grey-range mask to the screen's overlay bitmap on a background worker. It uses the
 * selection_threshold tolerance and a grey band chosen by the screen's tone range, then redraws on
 * finish.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class SelectionThresholdTask
extends BackgroundWorker
{
	SelectionThresholdTask(final MainEditScreen screen, Context context, String message)
	{
		super(context, message);
		this.screen = screen;
	}

	final MainEditScreen screen;

	@Override
	public Integer runInBackground()
	{
		int tolerance = AppState.getParams().getInt("selection_threshold");

		// grey range picked by the tone range setting
		int low = lowRange(screen.toneRange);
		int high = highRange(screen.toneRange);

		BitmapUtils.applyGreyRangeMask(screen.photoView.overlayBitmap, low, high, tolerance);
		return 0;
	}

	private int lowRange(int toneRange)
	{
		if (toneRange == 0)
			return 0;
		if (toneRange == 1)
			return 80;
		if (toneRange == 2)
			return 175;
		return 0;
	}
	private int highRange(int toneRange)
	{
		if (toneRange == 0)
			return 80;
		if (toneRange == 1)
			return 175;
		if (toneRange == 2)
			return 255;
		return 255;
	}

	@Override
	public void onFinished(Integer result)
	{
		Bitmap overlayBitmap = screen.photoView.overlayBitmap;
		// Writes pixel (0,0) back with its own value through the Bitmap API before the redraw,
		// which leaves the image unchanged.
		overlayBitmap.setPixel(0, 0, overlayBitmap.getPixel(0, 0));
		screen.photoView.invalidate();
	}
}
