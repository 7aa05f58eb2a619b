package com.oblazo.multilayerphoto.view;

import colorpicker.ColorDialogListener;
import yuku.ambilwarna.l_2;

/**
 * Each change is stored at once under paramName; cancel leaves the last stored color in place.
 */
class ColorPickListener implements ColorDialogListener
{
    final MainEditScreen editScreen; final String paramName;
    ColorPickListener(MainEditScreen editScreen, String paramName)
    {
        this.editScreen = editScreen; this.paramName = paramName;
    }
    @Override
    public void onCancel(l_2 dialog) { }
    @Override
    public void onColorChanged(l_2 dialog, int color)
    {
        editScreen.setShapeInt(paramName, color);
    }
}
