/*
 * Premium-gated action. Once the gate calls onUnlocked, it shows an AmbilWarna color dialog seeded
 * with the current fill color, and picks go to a FillColorPickListener built around this opener.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.layers2.Layer;
import app.ui.PremiumGate;
import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickerOpener extends PremiumGate
{
    final MainEditScreen screen;

    final Layer colorTarget;

    ColorPickerOpener(MainEditScreen screen, Layer colorTarget)
    {
        super(screen);

        this.screen = screen;

        this.colorTarget = colorTarget;
    }

    @Override
    public void onUnlocked()
    {
        new AmbilWarnaDialog(screen.context, AppState.fillColor, new FillColorPickListener(this)).show();
    }
}
