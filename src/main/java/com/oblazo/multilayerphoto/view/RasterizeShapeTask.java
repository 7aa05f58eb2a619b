/*
 * Converts the current shape layer to pixels in the background, records one history step named
 * from R.string.rasterize and marks the project modified. On the UI thread it then makes the
 * resulting current layer active and rebuilds the layer list.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class RasterizeShapeTask extends BackgroundWorker
{
	final MainEditScreen screen;
	RasterizeShapeTask(MainEditScreen _screen, Context _context, String msg)
	{
		super(_context,msg);
		screen = _screen;
	}
	/**
	 * Worker happens on background thread
	 */
	public Integer runInBackground() 
	{			
		// The rasterize, history entry and modified flag all run on the worker thread.
		LayerOps.rasterizeShape();
		HistoryManager.push(screen.getString(R.string.rasterize),true);
		AppState.markModified();
		// Always 0, and onFinished ignores it.
		return 0;
	}		
	/**
	 * UI updates happen on foreground thread
	 */
	@Override
	public void onFinished(Integer r)
	{
		// The active layer is set before the list refresh, from the index selected after
		// rasterizing.
		screen.setActiveLayer(AppState.document.getCurrentLayerId()); // load the new layer
		screen.refreshLayerList();
	}	
}
