/*
 * Tool button built from a parent view and child id, holding MainEditScreen so its click can
 * switch the free shape line type.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class LineTypeToggleButton extends ToolButtonBase
{
	final MainEditScreen screen;
	LineTypeToggleButton(MainEditScreen _screen, View v, int childId){
		super(v,childId);screen = _screen;}
	/**
	 * A click only toggles the free shape line type.
	 */
	public void onClick(View v){screen.toggleFreeShapeLineType();}
}
