/*
 * ToolButtonBase subclass that passes its view and childId to the superclass and keeps the
 * MainEditScreen that it forwards every tap to.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * A tap opens the text input dialog.
 */
class WriteTextButton extends ToolButtonBase
{
    final MainEditScreen screen;

    WriteTextButton(MainEditScreen screen, View view, int childId)
    {
        super(view, childId);

        this.screen = screen;
    }

    @Override
    public void onClick(View view)
    {
        screen.showTextInputDialog();
    }
}
