/*
 * Runs LayerOps.duplicateOffset on a background worker under the shadow history label and marks
 * the document modified. On finish it refreshes the list, redraws and returns to mode 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class ShadowTask
extends BackgroundWorker
{
	ShadowTask(final MainEditScreen screen, Context context, String message)
	{
		super(context, message);
		this.screen = screen;
	}

	final MainEditScreen screen;

	@Override
	public Integer runInBackground()
	{
		LayerOps.duplicateOffset();
		// The history push follows the duplicate, so the entry includes the new layer.
		HistoryManager.push(screen.getString(R.string.shadow), true);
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
