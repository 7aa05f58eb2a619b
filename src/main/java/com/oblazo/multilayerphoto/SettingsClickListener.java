/*
 * Drawer button listener that logs a settings click and sets AppState mode 2200 before opening
 * SettingsScreen, so the mode is already set when that screen starts.
 */
package com.oblazo.multilayerphoto;

import android.view.View;

import com.oblazo.multilayerphoto.view.SettingsScreen;

import app.layers.AppState;
import app.packs.ToolButtonBase;

class SettingsClickListener extends ToolButtonBase {
    final MainActivity activity;

    SettingsClickListener(MainActivity mainActivity, View button) {
        super(button);
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View button) {
        this.activity.logUserAction("user_action", "click", "settings_screen", 1L);
        AppState.setMode(2200);
        this.activity.openScreen(SettingsScreen.class);
    }
}
