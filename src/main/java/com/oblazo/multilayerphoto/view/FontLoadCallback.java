package com.oblazo.multilayerphoto.view;

import android.widget.ImageView;

import com.android.volley.Response;

import app.ui.FontInfo;

class FontLoadCallback implements Response.Listener
{
	final FontInfo fontItem;
	final ImageView imageView;
	FontLoadCallback(FontInfo _fontItem, ImageView _imageView)
	{
		fontItem = _fontItem;
		imageView = _imageView;
	}
	public void onResponse(Object arg)
	{
		// The result must be a String path; any other type throws ClassCastException.
		String s = (String)arg;
		showFamilyInfo(s);
	}
	public void showFamilyInfo(String familyInfo)
	{
		// The family info is stored on the font item before its listing image is shown.
		fontItem.path = familyInfo;
		FontManager.showListingImage(fontItem,imageView);
	}
}
