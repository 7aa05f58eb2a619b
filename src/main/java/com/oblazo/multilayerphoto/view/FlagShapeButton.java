/*
 * Tool button that selects the "flag" curved-text mode and presets the vertical curve slider to 55
 * and the horizontal one to 20, the same values the arc button sets.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.SeekBar;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

class FlagShapeButton extends ToolButtonBase
{
	final MainEditScreen screen;
	FlagShapeButton(MainEditScreen _screen, View v, int childId){
		super(v,childId); screen = _screen;}
	public void onClick(View v) 
	{
		screen.selectCurvedTextMode("flag");
		SeekBar sb = (SeekBar)screen.findViewById(R.id.sbCurvedTextV);
		sb.setProgress(55);
		sb = (SeekBar)screen.findViewById(R.id.sbCurvedTextH);
		sb.setProgress(20);	
	}
}
