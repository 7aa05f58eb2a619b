/*
 * Rasterizes the current vector layer off the UI thread, adding a rasterize history step and
 * marking the project modified. It then selects the current layer and rebuilds the layer list on
 * the UI thread.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

import com.oblazo.multilayerphoto.R;

class RasterizeVectorTask extends BackgroundWorker {

    /**
     * Used on both threads: for the string lookup in the background and for the layer updates in
     * onFinished.
     */
    final MainEditScreen screen;

    RasterizeVectorTask(MainEditScreen screen, final Context context, final String progressText) {
        super(context, progressText);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        // Order is rasterize, then history push, then change notice, so the history entry follows
        // the rasterized state.
        LayerOps.rasterizeVector ();
        HistoryManager.push (screen.getString(R.string.rasterize), true);
        AppState.markModified();
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        // The current layer id is read again after rasterizing and made active before the list is
        // rebuilt.
        screen.setActiveLayer(AppState.document.getCurrentLayerId ());
        screen.refreshLayerList();
    }
}
