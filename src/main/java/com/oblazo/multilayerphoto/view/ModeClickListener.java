package com.oblazo.multilayerphoto.view;

import android.view.View;

class ModeClickListener implements View.OnClickListener
{
	ModeClickListener(MainEditScreen s) { screen = s; }

	@Override
	public void onClick(View v)
	{
		// Switches the screen to mode 18 and refreshes it in one call.
		screen.setModeAndRefresh(18);
	}

	final MainEditScreen screen;
}
