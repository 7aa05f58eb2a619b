/*
 * Background worker that merges all layers, pushes a "merge all" history step and marks the
 * project modified; onFinished then refreshes the layer list, redraws the photo view and switches
 * to mode 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class MergeAllTask extends BackgroundWorker
{
	final MergeAllConfirmDialog parent;
	MergeAllTask(MergeAllConfirmDialog _parent,Context _context, String msg)
	{
		super(_context,msg);
		parent = _parent;
	}
	@Override
	public Integer runInBackground() 
	{
		// Unlike the flatten task, every step runs unconditionally, with no check on the result.
		LayerOps.mergeAll();
		HistoryManager.push(parent.editScreen.getString(R.string.merge_all),true);
		AppState.markModified();
		return 0;
	}
	
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		parent.editScreen.refreshLayerList();
		parent.editScreen.photoView.invalidate();
		parent.editScreen.switchMode(1);
	}	
}
