package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.ToolButtonBase;

class FormatToggleButton extends ToolButtonBase 
{
	final FileManagerScreen screen;
	FormatToggleButton(FileManagerScreen _screen, View b)
	{
		super(b);
		screen = _screen;
	}

	public void onClick(View v) 
	{
		// Any format other than "png" switches to "png", not only "jpg".
		if (AppState.fileFormat.equals("png")) {AppState.fileFormat = "jpg";} // toggle the file format
		else {AppState.fileFormat = "png";}
		// tip the user about JPG opacity, once
		if (!AppState.getParams().getBoolean("jpg_opacity"))
		{
			// The tip is marked as seen before the dialog is built, so later toggles skip it.
			AppState.getParams().putBoolean("jpg_opacity",true); //  set as tip seen
			new JpgOpacityTipDialog(this,screen.context,R.layout.dialog,screen.getString(R.string.tip),screen.getString(R.string.tip_about_jpg_opacity),screen.getString(R.string.ok),"");
		}
		// save the chosen format
		AppState.save(AppState.getContext());
		// update the format button's text
		((TextView)screen.findViewById(R.id.tvFileFormat)).setText("."+AppState.fileFormat);
	}
}
