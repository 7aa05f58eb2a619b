package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Selects curved text mode "no".
 */
class NoAnswerClick extends ToolButtonBase {
    final MainEditScreen screen;
    NoAnswerClick(MainEditScreen screen, View v, int delay) {
        super(v, delay);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectCurvedTextMode("no");
    }
}
