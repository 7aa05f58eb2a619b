/*
 * Runs HistoryManager.redo and AppState.refreshLayers on the worker thread so the UI is not
 * blocked, then hands control back to MainEditScreen.continueWhenReady.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

/**
 * Redoes one history step and rebuilds the layers in the background, then shows the promo dialog.
 */
class RedoHistoryTask extends BackgroundWorker {

    private final MainEditScreen screen;

    RedoHistoryTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        // The return value of redo is ignored, so the layers are refreshed even when there was
        // nothing to redo.
        HistoryManager.redo();
        AppState.refreshLayers();
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        // Runs only after the background step ends, so the screen sees the redone layers.
        screen.continueWhenReady();
    }
}
