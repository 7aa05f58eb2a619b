/*
 * Closes the about screen after turning off the intro-on-launch flag and saving app state, so the
 * setting persists across launches.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers.AppState;

class AboutCloseListener implements View.OnClickListener {

    private final AboutScreen screen;

    AboutCloseListener(AboutScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        AppState.showIntroOnLaunch = false;
        AppState.saveState(AppState.getContext());
        screen.finish();
    }
}
