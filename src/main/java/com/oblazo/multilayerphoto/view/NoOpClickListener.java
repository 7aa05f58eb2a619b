/*
 * Click handler built around a footer menu view; a tap on that view runs no action at all.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class NoOpClickListener extends ToolButtonBase {

    private final FootMenuController owner;

    NoOpClickListener(FootMenuController owner, View view) {
        super(view);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
    }
}
