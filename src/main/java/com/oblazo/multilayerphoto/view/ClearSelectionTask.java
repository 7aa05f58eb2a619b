/*
 * The background step rebuilds the shared AppState.selectionMask with create and then apply, and
 * returns 0. onFinished then touches the mask bitmap and redraws the select preview and the photo
 * view. The mask's bitmap is read on the UI thread only after the worker has finished with it.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.packs.BackgroundWorker;

/**
 * Clears the selection mask on a background thread, then refreshes the edit screen's previews on
 * completion.
 */
class ClearSelectionTask extends BackgroundWorker {

    private final MainEditScreen screen;

    ClearSelectionTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        // Reset must finish before redraw so the redrawn bitmap shows the reset state.
        AppState.selectionMask.create();
        AppState.selectionMask.apply();
        return 0;
    }

    /**
     * Runs after the background work, so the bitmap is fully redrawn before the views are
     * refreshed.
     */
    @Override
    public void onFinished(Integer result) {
        Bitmap b = AppState.selectionMask.bitmap;
        // With no bitmap, the pixel step is skipped and only the views are refreshed.
        if (b != null) {
            // Rewrites pixel (0,0) with its own value so the bitmap counts as modified without
            // changing its content.
            b.setPixel(0, 0, b.getPixel(0, 0));
        }
        screen.refreshSelectPreview();
        screen.photoView.invalidate();
    }
}
