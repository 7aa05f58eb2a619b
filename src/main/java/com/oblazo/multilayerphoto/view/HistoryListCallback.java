/*
 * Turns a choice in the history list dialog into a background jump: choosing an entry starts a
 * HistoryJumpTask with the processing message, and cancelling does nothing.
 */
package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.ui.HistoryListDialog;

/**
 * Forwards the chosen response to a history jump.
 */
class HistoryListCallback extends HistoryListDialog {

    /**
     * Read by HistoryJumpTask to reach the edit screen once the jump finishes.
     */
    final MainEditScreen screen;

    HistoryListCallback(MainEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onStateChosen(int response) {
        // The response value is used directly as the history index to jump to.
        new HistoryJumpTask(this, screen.context, screen.getString(R.string.processing), response);
    }
}
