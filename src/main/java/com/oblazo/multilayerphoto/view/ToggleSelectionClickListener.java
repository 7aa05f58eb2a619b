/*
 * Each click flips the "in_selection" flag in the AppState params, then updates the screen's brush
 * mode icons so they match the new value.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers.AppState;
import app.packs.JsonWrapper;

class ToggleSelectionClickListener implements View.OnClickListener {

    final MainEditScreen screen;

    ToggleSelectionClickListener(MainEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        JsonWrapper settings = AppState.getParams();
        settings.putBoolean("in_selection", !settings.getBoolean("in_selection"));
        // The icons are updated after the flag is written so they reflect the new state.
        this.screen.updateBrushModeIcons();
    }
}
