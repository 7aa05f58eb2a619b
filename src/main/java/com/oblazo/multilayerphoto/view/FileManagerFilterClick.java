/*
 * Tool button on the file manager screen; a click calls FileManagerScreen.showFilterDialog, and
 * the button keeps no state of its own.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Button that opens the filter dialog.
 */
class FileManagerFilterClick extends ToolButtonBase {
    final FileManagerScreen screen;

    FileManagerFilterClick(FileManagerScreen screen, View v) {
        super(v);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.showFilterDialog();
    }
}
