/*
 * Maps the size slider to a scale factor and applies it relative to screen.savedScale. A single
 * layer gets scaleX and scaleY set outright. A grouped layer is scaled through
 * LayerOps.transformGroup by a ratio. Each change ends with a redraw of photoView.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;

class LayerSizeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	LayerSizeSeekListener(MainEditScreen s) { screen = s; }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// above 100 the scale grows linearly, below 100 it shrinks slowly
		double scale;
		// Example: 150 gives 1 + 50/25 = 3.0; 50 gives 1 - 50*0.009 = 0.55; 0 gives 0.1, so the
		// scale stays above zero.
		if (progress > 100)
			scale = 1.0 + ((double)progress - 100.0) / 25.0;
		else
			scale = 1.0 - (100.0 - (double)progress) * 9.0 / 1000.0;

		Layer layer = AppState.document.getCurrentLayer();
		if (layer.group > 0)
		{
			// Groups take a ratio of target scale to the current scaleX, so repeated callbacks
			// don't compound.
			double change = screen.savedScale * scale / AppState.document.getCurrentLayer().scaleX;
			LayerOps.transformGroup(layer.group, 0, (float)change, 0, 0);
		}
		else
		{
			AppState.document.getCurrentLayer().scaleX = AppState.document.getCurrentLayer().scaleY = screen.savedScale * scale;
		}
		screen.photoView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	final MainEditScreen screen;
}
