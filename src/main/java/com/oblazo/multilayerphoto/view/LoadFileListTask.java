/*
 * Loads the server listing for AppState.workgroup on a background worker. If the listing fails, it
 * shows a generic error toast; otherwise it opens a list dialog with the names.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.storage.FileListing;

class LoadFileListTask extends BackgroundWorker
{
	LoadFileListTask(final WorkgroupInputDialog owner, Context context, String message)
	{
		super(context, message);
		this.owner = owner;
	}

	final WorkgroupInputDialog owner;
	String[] fileNames = null;

	@Override
	public Integer runInBackground()
	{
		// Any exception leaves fileNames null, and onFinished turns that into the error toast.
		try
		{
			// load list of file names from the browse path
			fileNames = FileListing.listServers(AppState.workgroup);
		}
		catch (Exception ex)
		{
		}
		// The Integer result is not used; onFinished depends only on fileNames.
		return null;
	}

	@Override
	public void onFinished(Integer result)
	{
		if (fileNames == null)
		{
			owner.screen.showToast(owner.screen.getString(R.string.generic_error));
			return;
		}

		// show the list in a dialog
		new WorkgroupListDialog(this, owner.screen.context, AppState.workgroup, fileNames);
	}
}
