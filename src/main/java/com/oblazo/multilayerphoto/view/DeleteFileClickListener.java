/*
 * Turns one file row's delete button into a click handler that starts a DeleteFileTask, passing
 * the warning string taken from the owning adapter's screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

import com.oblazo.multilayerphoto.R;

import java.io.File;

class DeleteFileClickListener extends ToolButtonBase {

    final LocalFileListAdapter owner;

    /**
     * The single file this button acts on, fixed at construction.
     */
    final File file;

    DeleteFileClickListener(LocalFileListAdapter owner, View button, File file) {
        super (button);
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        new DeleteFileTask (this, owner.screen.getString(R.string.this_action_cant_be_undone));

    }

}
