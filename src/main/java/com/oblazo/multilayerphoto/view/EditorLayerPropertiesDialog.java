/*
 * Routes the edited layer from the shared properties dialog back to the edit screen. Results that
 * need premium go to ConfirmOpenListener, together with this dialog, instead of being applied
 * directly.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers2.Layer;
import app.ui.LayerPropertiesDialog;

/**
 * Layer properties dialog. A blend mode other than 0 requires premium.
 */
class EditorLayerPropertiesDialog extends LayerPropertiesDialog {

    final MainEditScreen screen;

    EditorLayerPropertiesDialog(MainEditScreen screen, Context context, Layer entry) {
        super(context, entry);
        this.screen = screen;
    }

    /**
     * Cancelling calls nothing on the screen.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onLayerChanged(Layer result) {
        // Non-premium users with a non-zero blend mode go through the premium gate, and the layer
        // is applied only once it is unlocked.
        if (result.blendMode != 0 && !AppState.isPremium) {
            new ConfirmOpenListener(this, result);
        } else {
            screen.applyLayerProperties(result);
        }
    }
}
