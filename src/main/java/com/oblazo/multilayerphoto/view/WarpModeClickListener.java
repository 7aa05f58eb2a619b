/*
 * Binds a MainEditScreen and a warp index at construction, and every click calls setWarpMode with
 * that same index, whatever view was clicked.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class WarpModeClickListener implements View.OnClickListener
{
	/**
	 * The index is fixed per listener and passed to setWarpMode on click.
	 */
	WarpModeClickListener(MainEditScreen screen, int index) { this.screen = screen; this.index = index; }

	@Override
	public void onClick(View v)
	{
		screen.setWarpMode(index);
	}

	final MainEditScreen screen;
	final int index;
}
