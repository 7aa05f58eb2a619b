/*
 * Runs LayerOps.mergeDown off the UI thread, pushes a "merge down" history step and marks the
 * project modified. When the work finishes, it refreshes the edit screen's layer list and photo
 * view and switches to mode 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class MergeDownTask extends BackgroundWorker
{
	final MainEditScreen screen;
	MergeDownTask(MainEditScreen _screen,Context _context, String msg)
	{
		super(_context,msg);
		screen = _screen;
	}
	/**
	 * Worker happens on background thread
	 */
	public Integer runInBackground() 
	{			
		// The returned 0 carries no meaning, because onFinished ignores its argument.
		LayerOps.mergeDown();
		HistoryManager.push(screen.getString(R.string.merge_down),true);
		AppState.markModified();
		return 0;
	}	
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		screen.refreshLayerList();
		screen.photoView.invalidate();
		screen.switchMode(1);
	}		
}
