/*
 * Runnable that stores a parameter value in the shared parameters, redraws the photo view and,
 * when a seek bar was given, moves the bar to match.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.layers.AppState;

class SetProgressRunnable implements Runnable {
    final MainEditScreen screen;
    final String attr;
    final int value;
    final SeekBar seekBar;

    SetProgressRunnable(MainEditScreen screen, String attr, int value, SeekBar seekBar) {
        this.screen = screen;
        this.attr = attr;
        this.value = value;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        // The preference keeps value, and the bar shows the toSliderValue conversion of it.
        AppState.getParams().putInt(attr, value);
        screen.photoView.invalidate();
        ProgressBar bar = seekBar;
        // A null seek bar is allowed; in that case only the stored value and the redraw take
        // effect.
        if(bar != null)
            bar.setProgress(screen.toSliderValue(attr, value));
    }
}
