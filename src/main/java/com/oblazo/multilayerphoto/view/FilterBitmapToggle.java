/*
 * Mirrors a checkbox into the static AppState.filterBitmap flag and persists settings through the
 * settings screen's context on every toggle.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.CompoundButton;

import app.layers.AppState;

class FilterBitmapToggle implements CompoundButton.OnCheckedChangeListener
{
	final SettingsScreen screen;
	FilterBitmapToggle(SettingsScreen _screen){screen = _screen;}
	/**
	 * Every change stores the flag and saves preferences at once.
	 */
	public void onCheckedChanged(CompoundButton b, boolean c)
	{
		AppState.filterBitmap = c;
		AppState.save(screen.context);
	}
}
