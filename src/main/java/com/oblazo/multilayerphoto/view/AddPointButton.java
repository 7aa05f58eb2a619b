/*
 * Tool button that, on each click, switches the edit screen's free-shape tool to the "add_point"
 * mode.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class AddPointButton extends ToolButtonBase
{
	final MainEditScreen screen;
	AddPointButton(MainEditScreen _screen, View v, int childId){
		super(v,childId);screen = _screen;}
	public void onClick(View v){screen.setFreeShapeMode("add_point");}	 
}
