/*
 * Runs LayerOps.duplicateRendered on a background worker. It labels the history entry with the
 * duplicate-in-selection string and marks the document modified. The owning
 * DuplicateSelectionAction supplies the screen used for strings and for the UI refresh.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class DuplicateSelectionTask
extends BackgroundWorker
{
	DuplicateSelectionTask(final DuplicateSelectionAction owner, Context context, String message)
	{
		super(context, message);
		this.owner = owner;
	}

	/**
	 * The owner is used only to reach its screen.
	 */
	final DuplicateSelectionAction owner;

	@Override
	public Integer runInBackground()
	{
		// Duplicates the rendered result, pushes history after it, then notifies; onFinished
		// refreshes through owner.screen and returns to mode 1.
		LayerOps.duplicateRendered();
		HistoryManager.push(owner.screen.getString(R.string.duplicate_layer_in_selection), true);
		AppState.markModified();
		return 0;
	}

	@Override
	public void onFinished(Integer result)
	{
		owner.screen.refreshLayerList();
		owner.screen.photoView.invalidate();
		owner.screen.switchMode(1);
	}
}
