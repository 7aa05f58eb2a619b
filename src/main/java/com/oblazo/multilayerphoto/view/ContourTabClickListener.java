/*
 * Built from a view and a child id. Every click passes the fixed tab number 2 to
 * selectShapeSubTab, whatever the button's current state.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Switches the shape panel to sub-tab 2.
 */
class ContourTabClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    ContourTabClickListener(MainEditScreen screen, View view, int childId) {
        super(view, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectShapeSubTab(2);
    }
}
