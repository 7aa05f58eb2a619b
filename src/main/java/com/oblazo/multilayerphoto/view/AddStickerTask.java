/*
 * Adds the sticker chosen in the shared parameters to the edit screen on a background worker, then
 * returns to the main view. runInBackground reads the pack, grid row and column from the
 * parameters, and onFinished calls resetToMain whatever the result.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.packs.JsonWrapper;

class AddStickerTask extends BackgroundWorker {
    final MainEditScreen screen;
    AddStickerTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        JsonWrapper prefs = AppState.getParams();
        int packId = prefs.getInt("selectedPackId");
        int row = prefs.getInt("selectedGridRow");
        int col = prefs.getInt("selectedGridCol");
        // A pack id of -1 means nothing is selected, so the task changes nothing and returns 0.
        if(packId != -1) {
            LayerOps.addSticker(screen.screen, packId, row, col);
            HistoryManager.push(screen.getString(R.string.sticker), true);
            AppState.markModified();
            return 1;
        }
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        screen.resetToMain();
    }
}
