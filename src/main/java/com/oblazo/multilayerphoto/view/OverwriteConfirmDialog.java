/*
 * Confirmation dialog that CheckExistsTask opens when the export target already exists.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class OverwriteConfirmDialog extends TextInputDialog {
    final CheckExistsTask owner;
    OverwriteConfirmDialog(CheckExistsTask owner, Context context, int layout, String title, String text, String positive, String negative) {
        super(context, layout, title, text, positive, negative);
        this.owner = owner;
    }

    @Override
    public void onResult(boolean yes) {
        // Yes exports to the same path the task checked; no calls saveProject instead.
        if(yes) owner.screen.exportProject(owner.path);
        else owner.screen.saveProject();
    }
}
