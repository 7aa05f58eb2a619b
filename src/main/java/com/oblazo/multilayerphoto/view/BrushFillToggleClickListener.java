/*
 * Click handler holding its MainEditScreen. All the switching happens in toggleFillVariant, and
 * the listener keeps no state of its own.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

class BrushFillToggleClickListener implements View.OnClickListener
{
	BrushFillToggleClickListener(MainEditScreen screen) { this.screen = screen; }

	@Override
	public void onClick(View v)
	{
		// Every click swaps the current brush tool with its fill variant.
		screen.toggleFillVariant();
	}

	final MainEditScreen screen;
}
