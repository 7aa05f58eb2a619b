/*
 * Click handler for the file manager that opens its add device dialog; it keeps no state of its
 * own besides the screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class FileManagerCreateClick extends ToolButtonBase {
    final FileManagerScreen screen;

    FileManagerCreateClick(FileManagerScreen screen, View v) {
        super(v);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.showAddDeviceDialog();
    }
}
