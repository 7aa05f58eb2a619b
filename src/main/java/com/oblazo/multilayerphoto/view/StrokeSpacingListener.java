/*
 * Writes the seek bar progress into the current shape's stroke_spacing through the edit screen.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

class StrokeSpacingListener implements SeekBar.OnSeekBarChangeListener {
    final MainEditScreen screen;
    StrokeSpacingListener(MainEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One is added so that progress 0 gives a spacing of 1.0 and the spacing is never zero.
        screen.setShapeDouble("stroke_spacing", progress + 1.0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
