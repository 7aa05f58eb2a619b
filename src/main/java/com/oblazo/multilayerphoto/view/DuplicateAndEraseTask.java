package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.packs.BackgroundTask2;

class DuplicateAndEraseTask extends BackgroundTask2 {

    final ExtractSelectionOkAction parent;

    DuplicateAndEraseTask(ExtractSelectionOkAction parentObject, Context context, String s) {
        super(context, s);
        this.parent = parentObject;
    }

    /**
     * Duplicates the active layer, then erases the selection from the original, with one history
     * step for each. The duplicate ends up active.
     */
    @Override
    public Integer runInBackground() {
        int i = AppState.document.getCurrentLayerIndex();
        LayerOps.duplicateRendered();
        HistoryManager.push(this.parent.screen8.getString(R.string.duplicate_layer_in_selection), true);
        int j = AppState.document.getCurrentLayerIndex();
        // Switches back to the original layer so the filter applies to it and not to the copy. The
        // copy was inserted at the original's index, so the original now sits one below it.
        AppState.document.selectLayer(i + 1);
        LayerOps.applyColorFilter();
        HistoryManager.push(this.parent.screen8.getString(R.string.erase_selection), true);
        AppState.document.selectLayer(j);
        AppState.markModified();
        return Integer.valueOf(0);
    }

    @Override
    public void onFinished(Integer obj) {
        this.parent.screen8.refreshLayerList();
        this.parent.screen8.photoView.invalidate();
        this.parent.screen8.switchMode(1);
    }
}
