/*
 * Reads the global AppState (the current layer id, the selection and paint modes, and the params
 * type). Unless all of its gating conditions hold together, it sets the screen's zoom and pan
 * state from photoView.touchDisabled.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers.AppState;

// Toggles touch on the photo view when the current layer, mode or shape type allows it
class ZoomPanToggleClickListener implements View.OnClickListener
{
	final MainEditScreen screen;
	ZoomPanToggleClickListener(MainEditScreen _screen){screen = _screen;}
	public void onClick(View x)
	{
		// Touch is left unchanged only on layer 0, outside selection and draw mode, and with a
		// shape type other than 7, 16, 21, 23 or 10.
		if (AppState.document.getCurrentLayerId() == 0 && !AppState.isSelectionMode() && !AppState.isPaintMode() &&
				AppState.getParams().getType() != 7 &&
				AppState.getParams().getType() != 16 &&
				AppState.getParams().getType() != 21 &&
				AppState.getParams().getType() != 23 &&
				AppState.getParams().getType() != 10) 
		{
			// Example: layer 0, with neither mode on and type 5, returns here. The same state with
			// type 7 goes on to setZoomPanEnabled.
			return;
		}
		// Zoom and pan are enabled exactly when touch on the photo view is not disabled.
		screen.setZoomPanEnabled(!screen.photoView.touchDisabled);
	}
}
