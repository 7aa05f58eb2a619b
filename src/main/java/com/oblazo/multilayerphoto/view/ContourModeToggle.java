/*
 * Tool button that cycles the text contour mode through 0, 1 and 2 and back to 0. It then re-runs
 * the contour color setup and redraws the photo view.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers2.LayerParams;
import app.packs.ToolButtonBase;

class ContourModeToggle extends ToolButtonBase
{
    final MainEditScreen screen;

    final LayerParams settings;

    ContourModeToggle(MainEditScreen screen, View view, int childId, LayerParams settings)
    {
        super(view, childId);

        this.screen = screen;
        this.settings = settings;
    }

    @Override
    public void onClick(View view)
    {
        int nextState = (settings.getInt("text_contour_mode") + 1);

        // Example: a stored 2 becomes 3, which wraps to 0.
        if(nextState > 2)
            nextState = 0;

        settings.putInt("text_contour_mode", nextState);

        screen.setupTextContourColor();
        screen.photoView.invalidate();
    }
}
