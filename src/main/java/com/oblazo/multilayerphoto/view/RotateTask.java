/*
 * Rotates one layer's thumbnail counter-clockwise on a background worker. It stores, saves and
 * records the result only when the rotation returns a bitmap. On finish it refreshes the list,
 * redraws and refits the view.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class RotateTask
extends BackgroundWorker
{
	RotateTask(final MainEditScreen screen, Context context, String message, Layer layer)
	{
		super(context, message);
		this.screen = screen;
		this.layer = layer;
	}

	final MainEditScreen screen;
	final Layer layer;

	@Override
	public Integer runInBackground()
	{
		Bitmap bitmap = BitmapUtils.rotateCounterClockwise(layer.thumbnail);
		// A null bitmap leaves the layer, the history and the modified flag unchanged, but
		// onFinished still refreshes.
		if (bitmap != null)
		{
			layer.thumbnail = bitmap;
			layer.saveThumbnail();
			HistoryManager.push(screen.getString(R.string.rotate), true);
			AppState.markModified();
		}
		return 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		screen.refreshLayerList();

		screen.photoView.invalidate();
		// fitImage runs after invalidate, which refits the view to the rotated layer.
		screen.photoView.fitImage();
	}
}
