/*
 * Confirmation dialog for the finish screen: answering OK calls the screen's exitApp, and any
 * other answer does nothing here.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class FinishConfirmDialog extends TextInputDialog
{
	final FinishScreen screen;
	FinishConfirmDialog(FinishScreen _screen,Context input_context, int input_layout, String input_title, String input_caption, String ok_caption, String cancel_caption)
	{
		super(input_context,input_layout,input_title,input_caption,ok_caption,cancel_caption);
		screen = _screen;
	}
	public void onResult(boolean OK)
	{
		if (OK){screen.exitApp();}
	}
}
