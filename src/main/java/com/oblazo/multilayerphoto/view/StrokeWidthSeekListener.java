/*
 * Maps the stroke-width seek bar onto the shape's "stroke_width" value.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

class StrokeWidthSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final MainEditScreen editScreen;
    StrokeWidthSeekListener(MainEditScreen editScreen)
    {
        this.editScreen = editScreen;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Width is progress plus one, so 0 gives 1 and 9 gives 10. It also fires on programmatic
        // changes, since fromUser is not checked.
        editScreen.setShapeDouble("stroke_width",1 + (double)progress);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
