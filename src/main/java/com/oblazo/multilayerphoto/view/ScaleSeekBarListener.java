package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

/**
 * Scales the crop view while the user drags the seek bar.
 */
class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PictureLoadRotateCropSaveScreen screen;

    ScaleSeekBarListener(PictureLoadRotateCropSaveScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // scaleDragging is true only between touch start and touch stop, so progress changes made
        // outside a drag are ignored.
        if (!screen.scaleDragging) {
            return;
        }
        // Progress 0 gives 0.05 and progress 95 gives 1.0.
        screen.cropView.setScale((progress + 5) / 100.f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        screen.scaleDragging = true;
        screen.cropView.setCropModeOff();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        screen.scaleDragging = false;
    }
}
