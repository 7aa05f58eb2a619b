/*
 * Click handler that replaces the current layer's shape data with a copy of preset fitted to the
 * background layer's full size. It resets that layer's position, scale and angle, then redraws the
 * photo view and refreshes the shape options and sliders.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.view.View;

import app.layers.AppState;
import app.layers2.Layer;
import app.packs.Shape;
import app.packs.ToolButtonBase;

class ResetTransformClickListener
        extends ToolButtonBase
{
    private final MainEditScreen screen;
    private final Shape preset;

    ResetTransformClickListener(MainEditScreen s, View p, Shape preset)
    {
        super(p);

        screen = s;
        this.preset = preset;
    }

    @Override
    public void onClick(View v)
    {
        // Rebuilding from JSON gives a separate Shape, so fitToRect does not change preset and the
        // button can be used again.
        Shape shape = new Shape(preset.toJsonString());

        Bitmap bmp = AppState.document.getBackgroundLayer().thumbnail;
        shape.fitToRect(
                0, 0,
                bmp.getWidth(), bmp.getHeight()
        );

        Layer layer = AppState.document.getCurrentLayer();
        layer.data = shape.toJsonString();

        layer.posY = 0;
        layer.posX = 0;
        layer.scaleY = 1;
        layer.scaleX = 1;
        layer.angle = 0;

        screen.photoView.invalidate();
        screen.updateShapeOptions();
        screen.setupShapeSliders();
    }
}
