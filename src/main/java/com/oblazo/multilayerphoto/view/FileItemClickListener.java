/*
 * Click handler built around a list view that, on tap, asks the file manager screen to open the
 * device at its stored path.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class FileItemClickListener extends ToolButtonBase {

    private final FileManagerScreen screen;
    private final String path;

    FileItemClickListener(FileManagerScreen screen, View view, String path) {
        super(view);
        this.screen = screen;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        screen.openDevice(path);
    }
}
