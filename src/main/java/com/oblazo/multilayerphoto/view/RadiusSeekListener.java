/*
 * Sets a star shape's second radius from a seek bar. It then rebuilds the star from its stored
 * center, first radius and point count, saves the shape JSON into the current layer's data, and
 * redraws the photo view.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;
import app.packs.Shape;

class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainEditScreen screen;
    final Shape param;
    RadiusSeekListener(MainEditScreen screen, Shape param) {
        this.screen = screen;
        this.param = param;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to radius 1, so the radius never reaches zero.
        param.putInt("radius2", progress + 1);
        param.setStar((float) param.getDouble("x"), (float) param.getDouble("y"), (float) param.getDouble("radius1"), (float) param.getDouble("radius2"), param.getInt("points"));
        AppState.document.getCurrentLayer().data = param.toJsonString();
        screen.photoView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
