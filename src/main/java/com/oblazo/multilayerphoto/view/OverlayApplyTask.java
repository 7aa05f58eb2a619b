/*
 * Adds an overlay chosen on another screen to the document in the background, then returns to the
 * main screen. The pack id, grid row and grid column are read from the AppState params.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.packs.JsonWrapper;

import com.oblazo.multilayerphoto.R;

class OverlayApplyTask extends BackgroundWorker {

    final MainEditScreen screen;

    OverlayApplyTask(MainEditScreen screen, final Context context, final String progressText) {
        super(context, progressText);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        JsonWrapper map = AppState.getParams();
        int overlayPackId = map.getInt("selectedPackId");
        int rowId = map.getInt("selectedGridRow");
        int colId = map.getInt("selectedGridCol");
        // A pack id of -1 skips the overlay, the history entry and the modified flag, and returns
        // 0.
        if (overlayPackId != -1) {
            LayerOps.addOverlay(screen.screen, overlayPackId, rowId, colId);
            // The history entry is pushed after the overlay is added, so undo covers it.
            HistoryManager.push(screen.getString(R.string.overlay), true);
            AppState.markModified();
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onFinished(Integer result) {
        // The return to the main screen happens for either result.
        screen.resetToMain();
    }
}
