package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Selects curved text mode "no".
 */
class StraightTextButton extends ToolButtonBase {
    final MainEditScreen screen;
    StraightTextButton(MainEditScreen screen, View v, int delay) {
        super(v, delay);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectCurvedTextMode("no");
    }
}
