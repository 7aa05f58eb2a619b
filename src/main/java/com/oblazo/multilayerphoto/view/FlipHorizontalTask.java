/*
 * Mirrors one layer's thumbnail left to right on a background worker, saves it, pushes a history
 * entry and marks the document modified. On finish it refreshes the list and redraws without
 * changing mode.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class FlipHorizontalTask
extends BackgroundWorker
{
	FlipHorizontalTask(final MainEditScreen screen, Context context, String message, Layer layer)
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
		// The flipped bitmap replaces the thumbnail and is saved before the history push, so the
		// entry is recorded after the new image is stored.
		layer.thumbnail = BitmapUtils.flipHorizontal(layer.thumbnail);
		layer.saveThumbnail();
		HistoryManager.push(screen.getString(R.string.flip_horizontal), true);
		AppState.markModified();
		return 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		screen.refreshLayerList();
		screen.photoView.invalidate();
	}
}
