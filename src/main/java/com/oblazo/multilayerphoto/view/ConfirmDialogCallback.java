/*
 * Two-button dialog bound to a CheckImageExistsTask: confirming saves to the task's filePath
 * through its screen, while declining calls saveAs on that screen.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class ConfirmDialogCallback
        extends TextInputDialog
{
    /**
     * Supplies both the screen and the file path used in onResult.
     */
    private final CheckImageExistsTask host;

    ConfirmDialogCallback(
            CheckImageExistsTask s,
            Context c,
            int layoutId,
            String title,
            String message,
            String okButton,
            String noButton
    )
    {
        super(c, layoutId, title, message, okButton, noButton);
        host = s;
    }

    public void onResult(boolean confirmed)
    {
        if (confirmed)
            host.screen.saveImageFile(host.filePath);
        else
            host.screen.saveAs();
    }
}
