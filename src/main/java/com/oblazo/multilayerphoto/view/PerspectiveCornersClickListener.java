/*
 * Tool button held by FootMenuController. A click reaches the editor through the controller's
 * editScreen field, so that field must be set before the button is tapped.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Sets perspective mode 2 on the edit screen.
 */
class PerspectiveCornersClickListener extends ToolButtonBase {

    private final FootMenuController owner;

    PerspectiveCornersClickListener(FootMenuController owner, View parent, int childId) {
        super(parent, childId);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.editScreen.setPerspectiveMode(2);
    }
}
