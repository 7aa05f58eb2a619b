/*
 * Text input dialog for the file manager's filter: on confirm it stores the entered text, dims the
 * filter icon to half alpha when the text is empty and shows it fully otherwise, then lists the
 * current directory again. Cancel changes nothing.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.ui.TextInputDialog;

class FilterListDialogCallback
        extends TextInputDialog
{
    private final FileManagerScreen screen;

    FilterListDialogCallback(
            FileManagerScreen s,
            Context c, String title, String message, String ok, String cancel, String filter)
    {
        super(c, title, message, ok, cancel, filter);

        screen = s;
    }

    public void onResult(boolean confirmed)
    {
        if (!confirmed)
            return;

        screen.filterText = getText();
        screen.findViewById(R.id.ivFilterList).setAlpha(
                (screen.filterText.equals("") ? 0.5f : 1.0f));
        screen.listDirectory(screen.currentPath);
    }
}
