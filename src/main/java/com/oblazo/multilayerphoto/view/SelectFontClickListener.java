/*
 * Tool button made from a view and child id; its click calls MainEditScreen.openFontPicker, and it
 * keeps no state besides the screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * The select-font button: opens the font picker.
 */
class SelectFontClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    SelectFontClickListener(MainEditScreen screen, View view, int childId) {
        super(view, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openFontPicker();
    }
}
