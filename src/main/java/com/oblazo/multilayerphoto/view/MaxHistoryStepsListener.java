/*
 * Connects the history depth slider in settings to the static HistoryManager.maxStates. Each
 * accepted change refreshes the label, and all settings are saved through AppState.save when a
 * drag ends.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;
import app.layers2.HistoryManager;

/**
 * Sets HistoryManager.maxStates from the slider and saves settings when the drag ends.
 */
class MaxHistoryStepsListener implements SeekBar.OnSeekBarChangeListener {
    final com.oblazo.multilayerphoto.view.SettingsScreen screen;
    MaxHistoryStepsListener(com.oblazo.multilayerphoto.view.SettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values outside 2 to 50 are ignored, so the previous limit stays.
        if(progress < 2 || progress > 50) return;

        // A static field, so the new limit holds for all history use at once.
        HistoryManager.maxStates = progress;

        screen.updateMaxHistoryLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Settings are saved once per drag, not on every step.
        screen.updateMaxHistoryLabel();
        AppState.save(screen.context);
    }
}
