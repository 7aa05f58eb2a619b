/*
 * Writes a seek bar's progress into the current shape's param1 value through the edit screen.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.packs.Shape;

class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MainEditScreen screen;
    final Shape param;
    ParamSeekListener(MainEditScreen screen, Shape param) {
        this.screen = screen;
        this.param = param;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double start_angle = (double) progress;
        // For pie shapes the progress is scaled by 5, so progress 3 gives 15 and progress 0 is
        // raised to 5 rather than zero.
        if(param.getType().equals(Shape.pie)) {
            start_angle *= 5.0;
            if(start_angle == 0) start_angle = 5;
        }
        screen.setShapeDouble("param1", start_angle);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
