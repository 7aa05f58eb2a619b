/*
 * Opens the web page of the font in the clicked row. The row position comes from the view's tag
 * and is turned into a view intent for the family's page.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.FontInfo;

class FontWebLinkClickListener implements View.OnClickListener
{
	FontWebLinkClickListener(FontManager parent)
	{
		fontManager = parent;
	}

	final FontManager fontManager;

	@Override
	public void onClick(View v)
	{
		int position = (Integer)v.getTag();
		FontInfo fontInfo = (FontInfo)fontManager.fontList.get(position);

		String url = FontManager.FONTS_URL + "/fonts/" + fontInfo.family;
		// An ACTION_VIEW intent lets the system choose which app handles the URL.
		fontManager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
