/*
 * Turns rotation slider moves into layer rotation using state kept on MainEditScreen: a grouped
 * layer is rotated through LayerOps.transformGroup by the step since the last callback, a single
 * layer gets an absolute angle from savedRotation, and photoView is then redrawn.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.SeekBar;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;

class LayerRotateSeekListener implements SeekBar.OnSeekBarChangeListener
{
	LayerRotateSeekListener(MainEditScreen s) { screen = s; }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		Layer layer = AppState.document.getCurrentLayer();
		// Grouped layers get only the change since the last callback, so rotateProgress must hold
		// the last applied progress.
		if (layer.group > 0)
		{
			// Example: with rotateProgress at 190, a callback with 200 rotates the group by 10.
			LayerOps.transformGroup(layer.group, progress - screen.rotateProgress, 1, 0, 0);
			screen.rotateProgress = progress;
		}
		else
		{
			// A single layer's angle is absolute: progress 180 keeps savedRotation, 200 adds 20.
			AppState.document.getCurrentLayer().angle = screen.savedRotation + (progress - 180);
		}
		screen.photoView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	final MainEditScreen screen;
}
