/*
 * Click listener that calls the edit screen's setModeAndRefresh with mode 4; it keeps no state
 * besides the screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class EraseModeClickListener implements View.OnClickListener
{
	final MainEditScreen screen;
	EraseModeClickListener(MainEditScreen _screen){screen = _screen;}
	/**
	 * Switches to mode 4 and refreshes the screen.
	 */
	public void onClick(View v){screen.setModeAndRefresh(4);}
}
