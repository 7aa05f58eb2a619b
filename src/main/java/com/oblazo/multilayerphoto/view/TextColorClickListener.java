/*
 * Click listener that opens a color picker preset to the color stored under colorKey; the picked
 * color is handled by a TextColorPickListener built from this listener and the clicked view.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import yuku.ambilwarna.AmbilWarnaDialog;

class TextColorClickListener implements View.OnClickListener
{
	final MainEditScreen screen;
	final int viewId; // id of the clicked color view
	final String colorKey; // preference key for the color to set
	TextColorClickListener(MainEditScreen _screen,int _id, String _key)
	{
		screen = _screen;
		viewId = _id;
		colorKey = _key;
	}
	public void onClick(View v)
	{
		// Only the main text-color view forces single-color fill mode; other color views leave the
		// fill mode unchanged.
		if (viewId == R.id.flTextColor) {screen.setFillMode("one_color");}
		
		int prev = AppState.getParams().getInt(colorKey);
		AmbilWarnaDialog d = new AmbilWarnaDialog(screen.context,prev, new TextColorPickListener(this,v));
		d.show();
	}
}
