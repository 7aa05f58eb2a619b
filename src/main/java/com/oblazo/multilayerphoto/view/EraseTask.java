/*
 * Runs LayerOps.applyColorFilter on a background worker, records it in history under the erase
 * label, marks the document modified, then refreshes the list, redraws and returns to mode 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class EraseTask
extends BackgroundWorker
{
	EraseTask(final ExecuteProcessingAction owner, Context context, String message)
	{
		super(context, message);
		this.owner = owner;
	}

	/**
	 * The owner is used only to reach its screen for strings and refreshes.
	 */
	final ExecuteProcessingAction owner;

	@Override
	public Integer runInBackground()
	{
		LayerOps.applyColorFilter();
		HistoryManager.push(owner.screen.getString(R.string.erase), true);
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
