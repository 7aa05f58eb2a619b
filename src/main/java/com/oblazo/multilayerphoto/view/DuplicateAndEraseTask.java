package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;

class DuplicateAndEraseTask extends BackgroundWorker {

    final ExtractSelectionOkAction parent;

    DuplicateAndEraseTask(ExtractSelectionOkAction parent, Context context, String message) {
        super(context, message);
        this.parent = parent;
    }

    /**
     * Duplicates the active layer, then erases the selection from the original, with one history
     * step for each. The duplicate ends up active.
     */
    @Override
    public Integer runInBackground() {
        int originalIndex = AppState.document.getCurrentLayerIndex();
        LayerOps.duplicateRendered();
        HistoryManager.push(this.parent.screen.getString(R.string.duplicate_layer_in_selection), true);
        int copyIndex = AppState.document.getCurrentLayerIndex();
        // Switches back to the original layer so the filter applies to it and not to the copy. The
        // copy was inserted at the original's index, so the original now sits one below it.
        AppState.document.selectLayer(originalIndex + 1);
        LayerOps.applyColorFilter();
        HistoryManager.push(this.parent.screen.getString(R.string.erase_selection), true);
        AppState.document.selectLayer(copyIndex);
        AppState.markModified();
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        this.parent.screen.refreshLayerList();
        this.parent.screen.photoView.invalidate();
        this.parent.screen.switchMode(1);
    }
}
