/*
 * Links the rotation step slider in settings to the static AppState.rotateStep. The label updates
 * while dragging, and all settings are saved through AppState.save on release.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;

/**
 * Sets AppState.rotateStep from the slider and saves settings when the drag ends.
 */
class RotationStepListener implements SeekBar.OnSeekBarChangeListener {
    final com.oblazo.multilayerphoto.view.SettingsScreen screen;
    RotationStepListener(com.oblazo.multilayerphoto.view.SettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values outside 1 to 45 are ignored, so the previous step stays.
        if(progress < 1 || progress > 45) return;

        // Example: progress 15 sets a step of 15, while 0 leaves the old step in place.
        AppState.rotateStep = progress;

        screen.updateRotationLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Settings are saved once per drag, not on every step.
        screen.updateRotationLabel();
        AppState.save(screen.context);
    }
}
