/*
 * Handles the AmbilWarna color dialog for a text color button. On OK it stores the color in
 * AppState params under the parent's colorKey, runs follow-ups that depend on that key and the
 * mode, paints the swatch view and redraws the photo.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

import app.layers.AppState;

class TextColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
	/**
	 * Supplies colorKey and, through its screen field, the editor calls.
	 */
	final TextColorClickListener parent;
	final View view;
	TextColorPickListener(TextColorClickListener _parent, View _view)
	{
		parent = _parent;
		view = _view;
	}
	/**
	 * Cancelling keeps the shape's previous color.
	 */
	public void onCancel(AmbilWarnaDialog dialog) {}
	public void onOk(AmbilWarnaDialog dialog, 
								int color)
	{
		// Stores the color on the current shape before any refresh reads it.
		AppState.getParams().putInt(parent.colorKey,color);
		
		if (parent.colorKey == "text_contour_color") {parent.screen.setupTextContourColor();}
                
                // Selection color updates only happen in mode 208.
                if (AppState.getMode() == 208)
                {
                    if (parent.colorKey == "selection_color")
                    {parent.screen.runColorSelectionTask();}
                }
		
		// The swatch shows the new color, then the photo is redrawn with it.
		view.setBackgroundColor(color);
		parent.screen.photoView.invalidate();
	}	
}
