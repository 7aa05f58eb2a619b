/*
 * Uses TextInputDialog as a prompt before combining all layers. Its answer starts either
 * FlattenLayersTask or MergeAllTask, using the editor's context and processing text.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.ui.TextInputDialog;

class MergeAllConfirmDialog
extends TextInputDialog
{
	MergeAllConfirmDialog(final MainEditScreen editScreen, Context context, int position, String prompt, String current, String label, String buttonText)
	{
		super(context, position, prompt, current, label, buttonText);
		// Kept for the context and strings the tasks are started with.
		this.editScreen = editScreen;
	}

	final MainEditScreen editScreen;

	@Override
	public void onResult(boolean ok)
	{
		// Confirming flattens the layers; declining still starts a merge, so both answers run a
		// background task with the processing message.
		if (ok == true)
			new FlattenLayersTask(this, editScreen.context, editScreen.getString(R.string.processing));
		else
			new MergeAllTask(this, editScreen.context, editScreen.getString(R.string.processing));
	}
}
