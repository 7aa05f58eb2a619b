/*
 * The screen and index are final, so a listener always selects the same type on the same screen.
 * Selecting another type needs another instance.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

/**
 * Click handler bound to one fixed index, which is passed unchanged to selectBrushType on every
 * click.
 */
class BrushTypeClickListener implements View.OnClickListener {
    final MainEditScreen screen;

    final int index;

    BrushTypeClickListener(MainEditScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        this.screen.selectBrushType(this.index);
    }
}
