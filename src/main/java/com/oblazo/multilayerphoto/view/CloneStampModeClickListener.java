/*
 * Each click makes the same single call on the screen, so repeated clicks reapply the mode instead
 * of switching it off.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class CloneStampModeClickListener implements View.OnClickListener
{
	CloneStampModeClickListener(MainEditScreen s) { screen = s; }

	@Override
	public void onClick(View v)
	{
		// Switches the screen to mode 19 and refreshes it in one call.
		screen.setModeAndRefresh(19);
	}

	final MainEditScreen screen;
}
