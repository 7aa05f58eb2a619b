/*
 * Inverts AppState's selection mask and applies it on a worker thread. Back in onFinished it
 * touches the mask bitmap and redraws both the edit screen's selection preview and its photo view.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.packs.BackgroundWorker;

/**
 * Inverts the selection in the background, then refreshes the edit screen's previews when done.
 */
class InvertSelectionTask extends BackgroundWorker {

    private final MainEditScreen screen;

    InvertSelectionTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        // The clear must finish before the redraw so the bitmap reflects the cleared state.
        AppState.selectionMask.invert();
        AppState.selectionMask.apply();
        return 0;
    }

    @Override
    public void onFinished(Integer result) {
        Bitmap b = AppState.selectionMask.bitmap;
        // The mask may have no bitmap; then the touch is skipped, but the preview and the view are
        // still redrawn.
        if (b != null) {
            // Writes the pixel's own value back, marking the bitmap as modified while leaving its
            // content as it was.
            b.setPixel(0, 0, b.getPixel(0, 0));
        }
        screen.refreshSelectPreview();
        // Schedules a redraw of the photo view so the updated mask shows.
        screen.photoView.invalidate();
    }
}
