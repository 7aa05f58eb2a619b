/*
 * Turns a tool button into the entry point for a linear-gradient fill. A click sets the fill mode,
 * builds a temporary Layer from the stored settings to get its text style, and opens a
 * GradientSaveCallback editor on that style; a save writes back into the same settings.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers2.Layer;
import app.layers2.LayerParams;
import app.packs.ToolButtonBase;

class LinearGradientClickListener extends ToolButtonBase {

    final MainEditScreen screen;
    final LayerParams settings;

    LinearGradientClickListener(MainEditScreen screen, View button, int childId, LayerParams settings) {
        super(button, childId);

        this.screen = screen;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {

        screen.setFillMode("linear_gradient");

        // The layer only turns the settings into a TextStyle for the editor.
        Layer layer = new Layer();
        layer.applyParams (settings);

        new GradientSaveCallback(this, screen,
                layer.textStyle);

        // Shows the current gradient at once, before any edit is saved.
        screen.setTextGradientBackground();
    }
}
