package com.oblazo.multilayerphoto.view;

import android.view.View;

class PickFontClickListener implements View.OnClickListener
{
	final FontManager fontManager;
	PickFontClickListener(FontManager _fontManager){fontManager = _fontManager;}
	public void onClick(View view) 
	{
		// Every MIME type is accepted, so the chosen file need not be a font.
		fontManager.fileLauncher.launch(new String[]{"*/*"}); // let the user pick a file of any type
    }		
}
