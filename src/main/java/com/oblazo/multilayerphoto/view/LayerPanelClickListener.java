package com.oblazo.multilayerphoto.view;

import android.view.View;

class LayerPanelClickListener implements View.OnClickListener
{
	LayerPanelClickListener(MainEditScreen s) { screen = s; }

	@Override
	public void onClick(View v)
	{
		// Every click re-derives erase mode from the current selection.
		screen.refreshEraseModeFromSelection();
	}

	final MainEditScreen screen;
}
