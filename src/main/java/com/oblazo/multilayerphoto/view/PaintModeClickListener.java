/*
 * Click listener for the paint button that forwards a fixed mode number to MainEditScreen and
 * holds no other state.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class PaintModeClickListener implements View.OnClickListener
{
	final MainEditScreen screen;
	PaintModeClickListener(MainEditScreen _screen){screen = _screen;}
	/**
	 * Switches to mode 5 and refreshes the screen.
	 */
	public void onClick(View v){screen.setModeAndRefresh(5);}
}
