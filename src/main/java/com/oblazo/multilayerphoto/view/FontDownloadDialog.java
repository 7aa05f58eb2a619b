/*
 * Download dialog for a font archive. The base class fetches url into destination and reports the
 * outcome through onDownloadFinished. On success, the owner's font manager installs the fonts from
 * the file at path and the file is then deleted. On failure, a short error toast is shown in the
 * font manager's context.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.widget.Toast;

import com.oblazo.multilayerphoto.R;

import app.packs.DownloadDialog;
import app.packs.FileUtils;

class FontDownloadDialog extends DownloadDialog
{
	FontDownloadDialog(final FontDownloadClickListener owner, Context context, String url, String destination, String path)
	{
		super(context, url, destination);
		this.owner = owner;
		this.path = path;
	}

	/**
	 * Click listener that opened the dialog; its fontManager installs the fonts and supplies the
	 * toast context.
	 */
	final FontDownloadClickListener owner;
	final String path;

	@Override
	public void onDownloadFinished(boolean success)
	{
		// The zip is installed and then deleted only on success; a failed download shows an error
		// and leaves whatever is at path in place.
		if (success == true)
		{
			// install the fonts from the downloaded zip file
			owner.fontManager.installFontsFromZip(path);

			// delete the downloaded zip file
			FileUtils.deleteFile(path);
		}
		else
		{
			Toast.makeText(owner.fontManager.context, R.string.generic_error, Toast.LENGTH_SHORT).show();
		}
	}
}
