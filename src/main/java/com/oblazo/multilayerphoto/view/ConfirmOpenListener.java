/*
 * Premium gate for applying a layer's properties. Once unlocked, it sets the shared premium flag
 * and then applies the stored layer through the owning dialog's screen.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.layers2.Layer;
import app.ui.PremiumGate;

class ConfirmOpenListener extends PremiumGate {

    final EditorLayerPropertiesDialog owner;
    final Layer entry;

    ConfirmOpenListener(EditorLayerPropertiesDialog owner, Layer entry) {
        super(owner.screen);
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onUnlocked() {
        AppState.premiumUnlocked = true;
        owner.screen.applyLayerProperties(entry);
    }
}
