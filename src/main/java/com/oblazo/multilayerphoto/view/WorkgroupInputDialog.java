/*
 * On confirmation, this text dialog stores the entered text as AppState.workgroup, asks the
 * FileManagerScreen to show it, and starts a LoadFileListTask. The task is given this dialog, the
 * screen's context and the processing message string. A cancelled dialog does none of these steps.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.ui.TextInputDialog;

class WorkgroupInputDialog
extends TextInputDialog
{
	WorkgroupInputDialog(final FileManagerScreen screen, Context context, String prompt, String current, String label, String ok, String cancel)
	{
		super(context, prompt, current, label, ok, cancel);
		// The screen is kept for onResult, which needs its context, its strings and showWorkgroup.
		this.screen = screen;
	}

	final FileManagerScreen screen;

	@Override
	public void onResult(boolean ok)
	{
		// Cancel leaves the browse path unchanged; on OK the path is set before the listing task
		// starts, since that task reads it.
		if (ok == false) return;

		// Update the browse path
		AppState.workgroup = getText();

		// Open the workgroup
		screen.showWorkgroup();

		// Load the list of file names in the background
		new LoadFileListTask(this, screen.context, screen.getString(R.string.processing));
	}
}
