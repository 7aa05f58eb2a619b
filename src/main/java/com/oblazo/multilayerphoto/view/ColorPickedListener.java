package com.oblazo.multilayerphoto.view;

import colorpicker.ColorPickListener;
import yuku.ambilwarna.l_2;

/**
 * Passes a picked colour to the gradient attribute named by attr.
 */
class ColorPickedListener implements ColorPickListener {
    final MainEditScreen screen;
    final String attr;
    ColorPickedListener(MainEditScreen screen, String attr) {
        this.screen = screen;
        this.attr = attr;
    }

    @Override
    public void onColorPicked(l_2 source, int color) {
        screen.setGradientColor(attr, color);
    }

    /**
     * Cancelling leaves the colour unchanged.
     */
    @Override
    public void onColorCancel(l_2 source) {
    }
}
