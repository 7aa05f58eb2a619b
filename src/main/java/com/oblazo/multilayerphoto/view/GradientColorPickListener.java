/*
 * Callback for an AmbilWarna colour picker opened for one gradient attribute. OK forwards the
 * attribute name and the picked colour to MainEditScreen.setGradientColor.
 */
package com.oblazo.multilayerphoto.view;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Passes a picked colour to the gradient attribute named by attr.
 */
class GradientColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final MainEditScreen screen;
    /**
     * Name of the gradient attribute this picker edits, passed on unchanged.
     */
    final String attr;
    GradientColorPickListener(MainEditScreen screen, String attr) {
        this.screen = screen;
        this.attr = attr;
    }

    @Override
    public void onOk(AmbilWarnaDialog source, int color) {
        screen.setGradientColor(attr, color);
    }

    /**
     * Cancelling leaves the colour unchanged.
     */
    @Override
    public void onCancel(AmbilWarnaDialog source) {
    }
}
