/*
 * Background worker that flattens all layers into one bitmap, adds it back as a layer at scale
 * 1.0, pushes a "merge all" history step and marks the project modified; the UI refresh then runs
 * in onFinished.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class FlattenLayersTask extends BackgroundWorker
{
	final MergeAllConfirmDialog parent;
	Bitmap result = null;
	FlattenLayersTask(MergeAllConfirmDialog _parent,Context cxt,String s)
	{
		super(cxt,s);
		parent = _parent;
	}
	public Integer runInBackground() 
	{			
		result = LayerOps.flatten();
		// A null result skips the add and history steps, and onFinished checks the same field, so
		// the screen is left unchanged.
		if (result!=null)
		{
			LayerOps.addImageScaled(result, 1.0F);
			HistoryManager.push(parent.editScreen.getString(R.string.merge_all),true);
			AppState.markModified();
		}
		return 0;
	}
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		if (result !=null)
		{		
			parent.editScreen.refreshLayerList();
			parent.editScreen.photoView.invalidate();
			parent.editScreen.switchMode(1);
		}
	}		
}
