/*
 * Undoes one step on a worker thread. HistoryManager.undo's boolean is turned into 1 or 0 because
 * BackgroundWorker hands an Integer to onFinished. Unlike a history jump, the layers are rebuilt
 * in onFinished, on success only, rather than in the background step.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

/**
 * Undoes one history step in the background and reports success as 1 and failure as 0.
 */
class HistoryUndoTask extends BackgroundWorker {

    private final MainEditScreen screen;

    HistoryUndoTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        boolean success = HistoryManager.undo();
        return success ? 1 : 0;
    }

    /**
     * On success the layer list is refreshed from the restored history and the promo dialog is
     * shown. Any other result shows a generic error.
     */
    @Override
    public void onFinished(Integer result) {
        // Exactly 1 counts as success; 0 or any other value shows the error.
        if (result == 1) {
            AppState.refreshLayers();
            screen.continueWhenReady();
        } else {
            screen.showToast(screen.getString(R.string.generic_error));
        }
    }
}
