package com.oblazo.multilayerphoto.view;

import android.view.View;

/**
 * Click handler bound to one fixed index, which is passed unchanged to selectBrushType on every
 * click.
 */
class ScreenIndexClickListener implements View.OnClickListener {
    final MainEditScreen screen;

    final int index;

    ScreenIndexClickListener(MainEditScreen parent, int i) {
        this.screen = parent;
        this.index = i;
    }

    @Override
    public void onClick(View view) {
        this.screen.selectBrushType(this.index);
    }
}
