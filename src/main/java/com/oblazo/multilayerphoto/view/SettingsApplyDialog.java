package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.ui.TextInputDialog;

class SettingsApplyDialog extends TextInputDialog
{
	final SettingsScreen screen;
	SettingsApplyDialog(SettingsScreen _screen,Context input_context, String input_title, String input_caption, String input_default, String ok_caption, String cancel_caption)
	{
		super(input_context,input_title,input_caption,input_default,ok_caption,cancel_caption);
		screen = _screen;
	}
	@Override
	public void onResult(boolean OK)
	{
		// Only OK stores and saves the entered text; the controls are rebuilt on either answer.
		if (OK) {
			AppState.shareText = getText();
			AppState.save(screen.context);
		}
		screen.setupControls();
	}
}
