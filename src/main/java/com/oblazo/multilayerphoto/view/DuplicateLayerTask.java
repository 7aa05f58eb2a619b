/*
 * Duplicates the current layer on a background worker, records a history entry and the modified
 * flag, then refreshes the layer list, redraws the canvas and returns to mode 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class DuplicateLayerTask
extends BackgroundWorker
{
	DuplicateLayerTask(final MainEditScreen screen, Context context, String message)
	{
		super(context, message);
		this.screen = screen;
	}

	final MainEditScreen screen;

	@Override
	public Integer runInBackground()
	{
		LayerOps.duplicateLayer();
		// The history entry is pushed after the duplicate exists, so it records the state that
		// includes the new layer.
		HistoryManager.push(screen.getString(R.string.duplicate_layer), true);
		AppState.markModified();
		return 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		screen.refreshLayerList();
		screen.photoView.invalidate();
		screen.switchMode(1);
	}
}
