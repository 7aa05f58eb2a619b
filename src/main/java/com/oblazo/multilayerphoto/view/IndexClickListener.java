package com.oblazo.multilayerphoto.view;

import android.view.View;

class IndexClickListener implements View.OnClickListener
{
	/**
	 * The index is fixed per listener and passed to setWarpMode on click.
	 */
	IndexClickListener(MainEditScreen s, int i) { screen = s; index = i; }

	@Override
	public void onClick(View v)
	{
		screen.setWarpMode(index);
	}

	final MainEditScreen screen;
	final int index;
}
