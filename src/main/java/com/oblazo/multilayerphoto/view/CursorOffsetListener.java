/*
 * Connects a SeekBar to the global cursor offset. Each in-range progress change writes
 * AppState.cursorOffset and refreshes the screen's label. When a drag ends, the label is refreshed
 * again and AppState is persisted through the screen's context.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;

/**
 * Sets AppState.cursorOffset from the slider and saves settings when the drag ends.
 */
class CursorOffsetListener implements SeekBar.OnSeekBarChangeListener {
    final com.oblazo.multilayerphoto.view.SettingsScreen screen;
    CursorOffsetListener(com.oblazo.multilayerphoto.view.SettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values outside 40 to 200 are ignored, so the previous offset stays.
        if(progress < 40 || progress > 200) return;

        // The field is static, so every reader of AppState sees the new offset at once, before the
        // end of the drag saves it.
        AppState.cursorOffset = progress;

        screen.updateCursorOffsetLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Settings are saved once per drag, not on every step.
        screen.updateCursorOffsetLabel();
        AppState.save(screen.context);
    }
}
