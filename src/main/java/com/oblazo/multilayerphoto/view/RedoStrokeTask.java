/*
 * Calls redo on the photo view's overlay state from the worker thread. onFinished is empty, so no
 * redraw is requested here.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.packs.BackgroundWorker;

/**
 * Redoes the next paint stroke off the UI thread; the result is not used.
 */
class RedoStrokeTask extends BackgroundWorker {
    /**
     * Used only to reach photoView.overlayState.
     */
    final MainEditScreen screen;
    RedoStrokeTask(MainEditScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        screen.photoView.overlayState.redo();
        return 0;
    }

    @Override
    public void onFinished(Integer result) { }
}
