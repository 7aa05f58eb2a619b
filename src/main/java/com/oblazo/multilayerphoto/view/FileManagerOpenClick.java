/*
 * Click handler that asks the file manager screen for its default directory and lists it, each
 * time it is clicked.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class FileManagerOpenClick extends ToolButtonBase {
    final FileManagerScreen screen;

    FileManagerOpenClick(FileManagerScreen screen, View v) {
        super(v);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.listDirectory(screen.getDefaultDirectory());
    }
}
