/*
 * Premium-gated step that holds the size, unit and dpi chosen in a LayerResizeDialog, along with
 * the dialog itself; ResizeTask reads these fields directly.
 */
package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.ui.PremiumGate;

class ResolutionDialogTask
        extends PremiumGate
{
    final int width;
    final int height;
    final int unit;
    final double dpi;
    final LayerResizeDialog session;

    ResolutionDialogTask(
            LayerResizeDialog s,
            int width, int height, int unit, double dpi
    )
    {
        super(s.editScreen);
        this.session = s;
        this.width = width;
        this.height = height;
        this.unit = unit;
        this.dpi = dpi;
    }

    public void onUnlocked()
    {
        // The busy flag is set before the ResizeTask is created with the processing message.
        AppState.busy = true;
        new ResizeTask(
                this,
                session.editScreen.context,
                session.editScreen.getString(R.string.processing));
    }
}
