/*
 * Confirmation dialog for clearing the current edit. When confirmed, it drops the preview overlay
 * bitmap, releases the stroke overlay if one exists, forgets the selected pack, resets the overlay
 * mode and switches the screen to mode 1. When declined, it leaves everything as it was.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class ClearEditsConfirmation extends TextInputDialog {

    final MainEditScreen screen;

    ClearEditsConfirmation(MainEditScreen parent, Context context, int layoutId, String title, String message, String ok, String cancel) {
        super(context, layoutId, title, message, ok, cancel);
        this.screen = parent;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            if (this.screen.photoView.overlayBitmap != null)
                this.screen.photoView.overlayBitmap = null;
            if (this.screen.photoView.overlayState != null) {
                this.screen.photoView.releaseOverlayState();
            }
            if (this.screen.selectedPack != null)
                this.screen.selectedPack = null;
            this.screen.photoView.resetOverlayMode();
            this.screen.switchMode(1);
        }

    }
}
