/*
 * Maps the rotation seek bar's position to an extra rotation on the crop view and turns crop mode
 * off when a drag begins.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

class RotateSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PictureLoadRotateCropSaveScreen screen;

    RotateSeekBarListener(PictureLoadRotateCropSaveScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position 450 is the zero point, at ten steps per unit: 450 gives 0, 0 gives -45.0 and
        // 475 gives 2.5.
        screen.cropView.extraRotation = (progress - 450) / 10.f;
        screen.cropView.setScale(0.01f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        screen.cropView.setCropModeOff();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
