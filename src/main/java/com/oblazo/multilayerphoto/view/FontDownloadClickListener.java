/*
 * Handles a download button in the font list. It finds the font from the row position stored in
 * the view's tag, builds a download URL from its family, and opens a download dialog that targets
 * a fixed temporary file.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.FileUtils;
import app.ui.FontInfo;

class FontDownloadClickListener implements View.OnClickListener
{
	FontDownloadClickListener(FontManager parent)
	{
		fontManager = parent;
	}

	final FontManager fontManager;

	@Override
	public void onClick(View v)
	{
		// The tag must hold an Integer row position; any other tag makes this cast fail.
		int position = (Integer)v.getTag();
		FontInfo fontInfo = (FontInfo)fontManager.fontList.get(position);

		// download the font zip into a temporary file
		String url = FontManager.FONTS_URL + "/fonts/download/" + fontInfo.family;
		// Every download uses the same temporary file name, so a new download reuses that path.
		String path = FileUtils.getTempDir() + "/fontziptemp";
		new FontDownloadDialog(this, fontManager.context, url, path, path);
	}
}
