package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.ui.PremiumGate;

class ExecuteProcessingAction extends PremiumGate {

    final MainEditScreen screen7;

    ExecuteProcessingAction(MainEditScreen parent) {
        super(parent);
        this.screen7 = parent;
    }

    /**
     * Runs after the premium gate opens and starts the erase task with the processing message.
     */
    @Override
    public void onUnlocked() {
        new EraseTask(this, this.screen7.context, this.screen7.getString(R.string.processing));
    }
}
