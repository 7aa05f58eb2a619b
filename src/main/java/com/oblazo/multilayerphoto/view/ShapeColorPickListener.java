/*
 * Receives the AmbilWarna color picker's result for one shape setting and writes the chosen color
 * through MainEditScreen.setShapeInt under the key given at construction.
 */
package com.oblazo.multilayerphoto.view;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Each change is stored at once under paramName; cancel leaves the last stored color in place.
 */
class ShapeColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    /**
     * paramName is the key setShapeInt gets for every chosen color.
     */
    final MainEditScreen editScreen; final String paramName;
    ShapeColorPickListener(MainEditScreen editScreen, String paramName)
    {
        this.editScreen = editScreen; this.paramName = paramName;
    }
    @Override
    public void onCancel(AmbilWarnaDialog dialog) { }
    @Override
    public void onOk(AmbilWarnaDialog dialog, int color)
    {
        editScreen.setShapeInt(paramName, color);
    }
}
