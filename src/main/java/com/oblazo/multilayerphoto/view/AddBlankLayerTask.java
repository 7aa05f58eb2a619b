/*
 * Background task that adds a blank layer, records it as a history step labelled with the
 * blank-layer string, and marks the project modified. When it is done, it refreshes the edit
 * screen's layer list, redraws the photo view and calls switchMode(1).
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import com.oblazo.multilayerphoto.R;

class AddBlankLayerTask extends BackgroundWorker
{
    final MainEditScreen screen;

    AddBlankLayerTask(MainEditScreen screen, Context context, String progressLabel)
    {
        super(context, progressLabel);

        this.screen = screen;
    }

    /**
     * The layer and history work runs off the UI thread. The list and view refresh wait for
     * onFinished.
     */
    @Override
    public Integer runInBackground()
    {
        LayerOps.addLayer();
        HistoryManager.push(screen.getString(R.string.blank_layer), true);
        AppState.markModified();

        // onFinished does not read this result.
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
