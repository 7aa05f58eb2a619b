/*
 * Switches the photo view into handle dragging, then refreshes the mode icons and redraws. The
 * click never clears the flag, so repeated clicks leave it true.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class CloneSourceClickListener implements View.OnClickListener
{
	CloneSourceClickListener(MainEditScreen s) { screen = s; }

	@Override
	public void onClick(View v)
	{
		// The flag is set before updating icons so they reflect it.
		screen.photoView.draggingHandle = true;
		screen.updateBrushModeIcons();
		screen.photoView.invalidate();
	}

	final MainEditScreen screen;
}
