/*
 * Handles a tap on a row's delete icon by opening a confirmation that warns the action can't be
 * undone. It keeps the adapter and entry for that dialog.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;
import app.smb.FileEntry;

class DeleteItemClickListener extends ToolButtonBase {

    final FileListAdapter owner;
    final FileEntry item;

    DeleteItemClickListener(FileListAdapter owner, View view, FileEntry item) {
        super(view);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        new DeleteConfirmTask(this, owner.screen.getString(R.string.this_action_cant_be_undone));
    }
}
