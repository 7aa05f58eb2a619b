/*
 * Seek bar listener that writes each progress value to the current shape's "rounded_corners"
 * setting, whether or not the change came from the user; touch start and stop do nothing.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

class RoundedCornersSeekListener
        implements SeekBar.OnSeekBarChangeListener
{
    final private MainEditScreen screen;

    RoundedCornersSeekListener(MainEditScreen s)
    {
        screen = s;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        screen.setShapeDouble("rounded_corners", progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
