/*
 * Connects the font picker dialog to the editing screen. Picking a font stores its id and filename
 * in the params and redraws. Manage checks premium status and opens FontManager for a result.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.content.Intent;

import app.layers.AppState;
import app.ui.FontManagerDialog;

class FontPickerCallback
extends FontManagerDialog
{
	FontPickerCallback(final MainEditScreen screen, Context context)
	{
		super(context);
		this.screen = screen;
	}

	final MainEditScreen screen;

	@Override
	public void onDismiss() {}

	@Override
	public void onManage()
	{
		// The premium check runs before the manager activity is launched.
		AppState.checkPremium(screen.context);
		// Request code 5 marks this result.
		screen.startActivityForResult(new Intent(screen, FontManager.class), 5);
	}

	@Override
	public void onFontSelected(int fontId, String fontFilename)
	{
		// Both the id and the filename are written before the redraw, so the canvas reads a
		// consistent pair.
		AppState.getParams().putInt("text_font_id", fontId);
		AppState.getParams().putString("text_font_filename", fontFilename);
		screen.photoView.invalidate();
	}
}
