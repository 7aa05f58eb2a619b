package com.oblazo.multilayerphoto.view;

import android.view.View;

class BrushFillToggleClickListener implements View.OnClickListener
{
	BrushFillToggleClickListener(MainEditScreen screen) { this.screen = screen; }

	@Override
	public void onClick(View v)
	{
		// Every click re-derives erase mode from the current selection.
		screen.refreshEraseModeFromSelection();
	}

	final MainEditScreen screen;
}
