/*
 * Calls undo on the photo view's overlay state from the worker thread. onFinished does nothing, so
 * no redraw is requested here.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.packs.BackgroundWorker;

/**
 * Undoes the last paint stroke off the UI thread; the result is not used.
 */
class StrokeUndoTask extends BackgroundWorker {
    /**
     * Used only to reach photoView.overlayState.
     */
    final MainEditScreen screen;
    StrokeUndoTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        screen.photoView.overlayState.undo();
        return 0;
    }

    @Override
    public void onFinished(Integer result) { }
}
