/*
 * Tool button that switches the edit screen's free-shape tool to the "move" mode on each click.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class MoveToolButton extends ToolButtonBase
{
	final MainEditScreen screen;
	MoveToolButton(MainEditScreen _screen, View v, int childId){
		super(v,childId);screen = _screen;}
	public void onClick(View v){screen.setFreeShapeMode("move");}	
}
