/*
 * Tool button that forwards its click to MainEditScreen.selectCurvedTextMode with a fixed string
 * and keeps no other state.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Selects curved text mode "no".
 */
class StraightTextButton extends ToolButtonBase {
    final MainEditScreen screen;
    StraightTextButton(MainEditScreen screen, View parent, int childId) {
        super(parent, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectCurvedTextMode("no");
    }
}
