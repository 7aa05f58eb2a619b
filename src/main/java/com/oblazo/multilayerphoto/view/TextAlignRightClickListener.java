/*
 * Tool button whose click passes R.id.ivTextAliR to the screen's setTextAlignment, ignoring which
 * view was clicked; the parent view and child id go to ToolButtonBase.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

class TextAlignRightClickListener
        extends ToolButtonBase
{
    private final MainEditScreen screen;

    TextAlignRightClickListener(MainEditScreen screen, View parent, int childId)
    {
        super(parent, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View v)
    {
        screen.setTextAlignment(R.id.ivTextAliR);
    }
}
