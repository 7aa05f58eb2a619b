package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Despite its name, this button opens the shape picker.
 */
class MainEditTextAlignClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    MainEditTextAlignClickListener(MainEditScreen screen, View view, int id) {
        super(view, id);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openShapePicker();
    }
}
