package com.oblazo.multilayerphoto.view;

import android.view.View;

import colorpicker.ColorPickListener;
import yuku.ambilwarna.l_2;

import app.layers.AppState;

class ColorPickedListener2 implements ColorPickListener
{
	final TextColorClickListener parent;
	final View view;
	ColorPickedListener2(TextColorClickListener _parent, View _view)
	{
		parent = _parent;
		view = _view;
	}
	/**
	 * Cancelling keeps the shape's previous color.
	 */
	public void onCancel(l_2 dialog) {}
	public void onColorPicked(l_2 dialog, 
								int color)
	{
		// Stores the color on the current shape before any refresh reads it.
		AppState.getShape().setInt(parent.colorKey,color);
		
		if (parent.colorKey == "text_contour_color") {parent.screen.setupTextContourColor();}
                
                // Selection color updates only happen in mode 208.
                if (AppState.getMode() == 208)
                {
                    if (parent.colorKey == "selection_color")
                    {parent.screen.updateSelectionColor();}
                }
		
		// The swatch shows the new color, then the photo is redrawn with it.
		view.setBackgroundColor(color);
		parent.screen.photoView.invalidate();
	}	
}
