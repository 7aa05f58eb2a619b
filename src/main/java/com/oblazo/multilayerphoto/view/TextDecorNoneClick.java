/*
 * Forwards a click to MainEditScreen.setTextDecoration with one constant id, so the clicked view
 * and the childId given to ToolButtonBase never affect which decoration is chosen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;

/**
 * Sets the text decoration to ivTextDecorN, whichever view id this handler was attached to.
 */
class TextDecorNoneClick extends ToolButtonBase
{
    /**
     * The screen whose decoration the click changes; it is set once in the constructor.
     */
    final MainEditScreen editScreen;
    TextDecorNoneClick(MainEditScreen editScreen, View parent, int childId)
    {
        super(parent, childId); this.editScreen = editScreen;
    }

    @Override
    public void onClick(View view)
    {
        editScreen.setTextDecoration(R.id.ivTextDecorN);
    }
}
