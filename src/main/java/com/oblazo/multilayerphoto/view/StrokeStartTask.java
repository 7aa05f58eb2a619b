/*
 * Starts a paint stroke at a captured point. The worker thread adds the stroke to the image view's
 * overlay state, then the UI thread invalidates the view so it is redrawn.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.packs.BackgroundWorker;

class StrokeStartTask
extends BackgroundWorker
{
	StrokeStartTask(final SuperImageViewML imageView, Context context, String message, float currentX, float currentY)
	{
		super(context, message);
		this.imageView = imageView;
		// The position is captured when the task is built, so the stroke uses that point.
		this.x = currentX;
		this.y = currentY;
	}

	final SuperImageViewML imageView;
	final float x, y;

	@Override
	public Integer runInBackground()
	{
		imageView.overlayState.addStroke(x, y);
		return 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		imageView.invalidate();
	}
}
