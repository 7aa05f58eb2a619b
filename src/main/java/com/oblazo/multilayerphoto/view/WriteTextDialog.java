/*
 * Text prompt tied to a MainEditScreen. A confirmed entry goes into the shared AppState params
 * under the key text_txt, and photoView is then invalidated so that the view redraws.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.ui.TextInputDialog;

class WriteTextDialog
extends TextInputDialog
{
	WriteTextDialog(final MainEditScreen editScreen, Context context, String prompt, String current, String label, String ok, String cancel)
	{
		super(context, prompt, current, label, ok, cancel);
		this.editScreen = editScreen;
	}

	final MainEditScreen editScreen;

	@Override
	public void onResult(boolean ok)
	{
		// Only a confirmed dialog stores the text, but the view is redrawn either way.
		if (ok == true)
		{
			// The text is written to the global params, not to the screen, so any reader of
			// text_txt sees the new value.
			AppState.getParams().putString("text_txt", getText());
		}
		editScreen.photoView.invalidate();
	}
}
