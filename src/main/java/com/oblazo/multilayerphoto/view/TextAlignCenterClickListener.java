/*
 * One of three alignment buttons. Each passes a different fixed id, here ivTextAliC, so the same
 * setTextAlignment call serves all three.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

/**
 * Passes the centre-align button's view id as the alignment selector.
 */
class TextAlignCenterClickListener extends ToolButtonBase {

    private final MainEditScreen screen;

    TextAlignCenterClickListener(MainEditScreen screen, View view, int childId) {
        super(view, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.setTextAlignment(R.id.ivTextAliC);
    }
}
