/*
 * Tool button that selects the "arc" curved-text mode on the edit screen and then presets both
 * curve sliders for it.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.SeekBar;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

class ArcTextButton extends ToolButtonBase 
{
	final MainEditScreen screen;
	ArcTextButton(MainEditScreen _screen, View v, int childId){
		super(v,childId); screen = _screen;}
	public void onClick(View v) 
	{
		screen.selectCurvedTextMode("arc");
		// The sliders are looked up by id on each click and set after the mode switch, giving arc
		// a vertical curve of 55 and a horizontal curve of 20.
		SeekBar sb = (SeekBar)screen.findViewById(R.id.sbCurvedTextV);
		sb.setProgress(55);
		sb = (SeekBar)screen.findViewById(R.id.sbCurvedTextH);
		sb.setProgress(20);
	}
}
