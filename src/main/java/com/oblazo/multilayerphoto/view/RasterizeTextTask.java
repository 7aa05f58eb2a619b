/*
 * Work is split by thread: runInBackground changes the document, history and modified flag, and
 * onFinished touches only the screen, reading the current layer id once the background step is
 * done.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

/**
 * Background job that rasterizes text through LayerOps and records one history step.
 */
class RasterizeTextTask
        extends BackgroundWorker
{
    final private MainEditScreen screen;

    RasterizeTextTask(MainEditScreen s, Context context, String msg)
    {
        super(context, msg);
        screen = s;
    }

    public Integer runInBackground()
    {
        LayerOps.rasterizeText();

        HistoryManager.push(screen.getString(R.string.rasterize), true);
        AppState.markModified();

        // Always 0; onFinished does not check it.
        return 0;
    }

    public void onFinished(Integer nRet)
    {
        // On completion the active layer is set again and the layer list redrawn.
        screen.setActiveLayer(AppState.document.getCurrentLayerId());
        screen.refreshLayerList();
    }
}
