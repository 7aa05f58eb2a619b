/*
 * List dialog over file names that a LoadFileListTask collected. Cancelling does nothing, and
 * choosing an entry opens the matching path through the screen reached via the task.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.ListDialog;

class WorkgroupListDialog
extends ListDialog
{
	WorkgroupListDialog(final LoadFileListTask parent, Context context, String dir, String[] fileNames)
	{
		super(context, dir, fileNames);
		this.parent = parent;
	}

	final LoadFileListTask parent;

	@Override
	public void onCancel() {}

	@Override
	public void onItemSelected(int selection)
	{
		// The selection indexes parent.fileNames, not the array handed to the superclass, so both
		// must hold the same names in the same order.
		String selectedItem = parent.fileNames[selection];
		// The last character of each listed name is dropped before opening; an empty name would
		// throw here.
		String path = selectedItem.substring(0, selectedItem.length() - 1);
		// Example: a listed "photos/" is opened as "photos".
		parent.owner.screen.openDevice(path);
	}
}
