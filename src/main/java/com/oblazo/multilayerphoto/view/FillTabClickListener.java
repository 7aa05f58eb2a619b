package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Switches the shape panel to sub-tab 1.
 */
class FillTabClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    FillTabClickListener(MainEditScreen screen, View view, int id) {
        super(view, id);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectShapeSubTab(1);
    }
}
