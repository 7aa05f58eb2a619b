/*
 * Click listener for the restore button that hands a fixed mode number to MainEditScreen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class RestoreModeClickListener implements View.OnClickListener
{
	RestoreModeClickListener(MainEditScreen screen) { this.screen = screen; }

	@Override
	public void onClick(View v)
	{
		// Switches the screen to mode 18 and refreshes it in one call.
		screen.setModeAndRefresh(18);
	}

	final MainEditScreen screen;
}
