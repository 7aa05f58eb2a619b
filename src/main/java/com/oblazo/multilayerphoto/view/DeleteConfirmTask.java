/*
 * Confirmation dialog shown before a file entry is deleted. On confirm it starts a DeleteItemTask
 * with a processing message, reaching the screen through the listener's adapter.
 */
package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.ui.ConfirmDialog;

class DeleteConfirmTask extends ConfirmDialog {

    final DeleteItemClickListener owner;

    DeleteConfirmTask(DeleteItemClickListener owner, String message) {
        super(owner.owner.screen, message);
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        new DeleteItemTask(this, owner.owner.screen.context, owner.owner.screen.getString(R.string.processing));
    }
}
