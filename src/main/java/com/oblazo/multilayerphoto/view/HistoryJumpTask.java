/*
 * Runs behind a BackgroundWorker progress message. runInBackground moves the history to index and
 * rebuilds AppState's layers, and onFinished then lets the edit screen, reached through the
 * HistoryListCallback owner, continue.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

/**
 * Jumps the history to a chosen index in the background, then shows the promo dialog.
 */
class HistoryJumpTask extends BackgroundWorker {

    private final HistoryListCallback owner;
    private final int index;

    HistoryJumpTask(HistoryListCallback owner, Context context, String message, int index) {
        super(context, message);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public Integer runInBackground() {
        // The jump must complete before the layers are rebuilt from the history.
        HistoryManager.jumpTo(index);
        AppState.refreshLayers();
        // The result is never read; onFinished always continues.
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        owner.screen.continueWhenReady();
    }
}
