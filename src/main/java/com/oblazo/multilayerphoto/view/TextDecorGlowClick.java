/*
 * Tool button built on a parent view and child id. It keeps only the editor reference and forwards
 * each click to MainEditScreen.setTextDecoration with a fixed id.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

/**
 * Toolbar button that applies the text decoration identified by R.id.ivTextDecorG.
 */
class TextDecorGlowClick extends ToolButtonBase {
    final MainEditScreen screen;
    TextDecorGlowClick(MainEditScreen screen, View parent, int childId) {
        super(parent, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // The view id itself is passed, so setTextDecoration tells the choices apart by id.
        screen.setTextDecoration(R.id.ivTextDecorG);
    }
}
