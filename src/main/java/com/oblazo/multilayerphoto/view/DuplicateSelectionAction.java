/*
 * Premium-gated action. Once unlocked, it marks the document dirty, logs the click as a user
 * action, and constructs a DuplicateSelectionTask with a "processing" message.
 */
package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.ui.PremiumGate;

class DuplicateSelectionAction extends PremiumGate {
    final MainEditScreen screen;

    DuplicateSelectionAction(MainEditScreen parent) {
        super(parent);
        this.screen = parent;
    }

    @Override
    public void onUnlocked() {
        AppState.dirty = true;
        this.screen.logUserAction("user_action", "click", "duplicate_layer_in_selection_ok", 1L);
        new DuplicateSelectionTask(this, this.screen.context, this.screen.getString(R.string.processing));
    }
}
