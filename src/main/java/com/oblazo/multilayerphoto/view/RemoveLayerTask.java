/*
 * Background task that deletes the selected layer, records a remove-layer history step and marks
 * the project modified. When it is done, it refreshes the layer list, redraws the photo view and
 * calls switchMode(1).
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import com.oblazo.multilayerphoto.R;

class RemoveLayerTask extends BackgroundWorker
{
    final MainEditScreen screen;

    RemoveLayerTask(MainEditScreen screen, Context context, String progressLabel)
    {
        super(context, progressLabel);

        this.screen = screen;
    }

    /**
     * The deletion and history push run off the UI thread. The UI refresh waits for onFinished.
     */
    @Override
    public Integer runInBackground()
    {
        LayerOps.deleteSelected();
        HistoryManager.push(screen.getString(R.string.remove_layer), false);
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
