package com.oblazo.multilayerphoto.view;

import android.view.View;

class ModeFourClickListener implements View.OnClickListener
{
	final MainEditScreen screen;
	ModeFourClickListener(MainEditScreen _screen){screen = _screen;}
	/**
	 * Switches to mode 4 and refreshes the screen.
	 */
	public void onClick(View v){screen.setModeAndRefresh(4);}
}
