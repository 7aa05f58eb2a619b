/*
 * Premium-gated action that, once unlocked, constructs an EraseTask bound to this gate with the
 * screen's context and a processing message.
 */
package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.ui.PremiumGate;

class ExecuteProcessingAction extends PremiumGate {

    final MainEditScreen screen;

    ExecuteProcessingAction(MainEditScreen parent) {
        super(parent);
        this.screen = parent;
    }

    @Override
    public void onUnlocked() {
        new EraseTask(this, this.screen.context, this.screen.getString(R.string.processing));
    }
}
