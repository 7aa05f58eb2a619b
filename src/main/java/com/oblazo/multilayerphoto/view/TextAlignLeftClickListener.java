/*
 * Tool button whose click hands the fixed id ivTextAliL to MainEditScreen.setTextAlignment; the
 * centre and justify buttons differ only in the id they pass.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

/**
 * Passes the left-align button's view id as the alignment selector.
 */
class TextAlignLeftClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    TextAlignLeftClickListener(MainEditScreen screen, View view, int childId) {
        super(view, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.setTextAlignment(R.id.ivTextAliL);
    }
}
