/*
 * Resize dialog for a single layer. The shared ResolutionDialog reports width, height, unit and
 * dpi through onResolutionChosen, which starts a ResolutionDialogTask with this dialog; the
 * dialog's editScreen and layer fields carry the target.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers2.Layer;
import app.ui.ResolutionDialog;

/**
 * Resolution dialog tied to one layer. A chosen size goes to a ResolutionDialogTask; Apply does
 * nothing here.
 */
class LayerResizeDialog extends ResolutionDialog
{
    final MainEditScreen editScreen;
    /**
     * Layer the dialog was opened for, kept beside the screen for the task.
     */
    final Layer layer;

    LayerResizeDialog(MainEditScreen editScreen, Context context, int originalWidth, int originalHeight, int currentWidth, int currentHeight, int unit, double dpi, Layer layer)
    {
        super(context,originalWidth,originalHeight,currentWidth,currentHeight,unit,dpi);
        this.editScreen = editScreen; this.layer = layer;
    }

    @Override
    public void onResolutionChosen(int width, int height, int unit, double dpi)
    {
        new ResolutionDialogTask(this,width,height,unit,dpi);
    }

    @Override
    public void onApply()
    {
    }
}
