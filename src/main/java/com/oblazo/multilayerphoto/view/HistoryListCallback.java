package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.ui.ProcessingCallback;

/**
 * Forwards the chosen response to a history jump.
 */
class HistoryListCallback extends ProcessingCallback {

    final MainEditScreen screen;

    HistoryListCallback(MainEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onAction(int response) {
        // The response value is used directly as the history index to jump to.
        new DeleteFilesTask(this, screen.context, screen.getString(R.string.processing), response);
    }
}
