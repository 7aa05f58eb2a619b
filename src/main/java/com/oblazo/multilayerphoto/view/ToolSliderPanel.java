package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers2.Layer;
import app.ui.ResolutionDialog;

/**
 * Resolution dialog tied to one layer. A chosen size goes to a ResolutionDialogTask; Apply does
 * nothing here.
 */
class ToolSliderPanel extends ResolutionDialog
{
    final MainEditScreen editScreen;
    final Layer layer;

    ToolSliderPanel(MainEditScreen editScreen, Context context, int maxWidth, int maxHeight, int maxArea, int unit, int dpi, double xyAspect, Layer layer)
    {
        super(context,maxWidth,maxHeight,maxArea,unit,dpi,xyAspect);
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
