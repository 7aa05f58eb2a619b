/*
 * Click handler for one row of the installed font list. It deletes that file, named relative to
 * the fonts dir, from disk, removes the entry at its position and notifies the adapter.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.FileUtils;

class DeleteFileClick implements View.OnClickListener
{
    final InstalledFontListAdapter owner;

    final String path;

    final int position;

    DeleteFileClick(InstalledFontListAdapter owner, String path, int position)
    {
        this.owner = owner;

        this.path = path;

        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        FileUtils.deleteFile(FileUtils.getFontsDir() + "/" + path);

        owner.fontManager.installedFonts.remove(position);
        owner.fontManager.installedFontsAdapter.notifyDataSetChanged();
    }
}
