/*
 * Counterpart of the corners button. It reaches MainEditScreen through the owning
 * FootMenuController's editScreen, which must be set by the time it is clicked.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Button that puts the edit screen into perspective mode 1.
 */
class PerspectiveSlidersClickListener
        extends ToolButtonBase
{
    private final FootMenuController owner;

    PerspectiveSlidersClickListener(FootMenuController owner, View parent, int childId)
    {
        super(parent, childId);
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.editScreen.setPerspectiveMode(1);
    }
}
