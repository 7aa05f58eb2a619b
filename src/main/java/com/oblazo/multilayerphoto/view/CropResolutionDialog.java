/*
 * Relays a size picked in the shared resolution dialog to the rotate and crop screen. The base
 * dialog reports a choice through onResolutionChosen, which builds a CropStateUpdater from this
 * dialog and the chosen width, height, unit and dpi; the screen is reachable from the dialog
 * through the screen field.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.ResolutionDialog;

/**
 * Resolution dialog for the rotate and crop screen. The chosen size is handed on rather than
 * applied here.
 */
class CropResolutionDialog extends ResolutionDialog {

    /**
     * Screen the chosen size is meant for; set once in the constructor and never replaced.
     */
    final PictureLoadRotateCropSaveScreen screen;

    CropResolutionDialog(PictureLoadRotateCropSaveScreen screen, Context context, int originalWidth, int originalHeight, int currentWidth, int currentHeight, int unit, double dpi) {
        super(context, originalWidth, originalHeight, currentWidth, currentHeight, unit, dpi);
        this.screen = screen;
    }

    /**
     * Left empty: the values arrive through onResolutionChosen instead.
     */
    @Override
    public void onApply() {
    }

    @Override
    public void onResolutionChosen(int width, int height, int unit, double dpi) {
        // The object is created only for what its constructor does with these values.
        new CropStateUpdater(this, width, height, unit, dpi);
    }
}
