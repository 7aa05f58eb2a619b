/*
 * Tool button that selects the "circle" curved-text mode and presets only the vertical curve
 * slider.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.SeekBar;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

class CircleShapeButton extends ToolButtonBase
{
	final MainEditScreen screen;
	CircleShapeButton(MainEditScreen _screen, View v, int childId){
		super(v,childId); screen = _screen;}
	public void onClick(View v) 
	{
		screen.selectCurvedTextMode("circle");
		// Only the vertical slider is set, to 25; the horizontal slider keeps its current value,
		// unlike with the arc and flag buttons.
		SeekBar sb = (SeekBar)screen.findViewById(R.id.sbCurvedTextV);
		sb.setProgress(25);	
	}
}
