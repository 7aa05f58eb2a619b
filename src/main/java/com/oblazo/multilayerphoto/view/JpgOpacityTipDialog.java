/*
 * One-button tip dialog that the format toggle shows the first time the file format is switched;
 * onResult ignores the answer.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class JpgOpacityTipDialog extends TextInputDialog
{
	final FormatToggleButton parent;
	JpgOpacityTipDialog(FormatToggleButton _parent,Context input_context, int input_layout, String input_title, String input_caption, String ok_caption, String cancel_caption)
	{
		super(input_context,input_layout,input_title,input_caption,ok_caption,cancel_caption);
		parent = _parent;
	}
	public void onResult(boolean OK) {}
}
