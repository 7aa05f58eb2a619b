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
            Context c, String m, String h, String ok, String no, String ca)
    {
        super(c, m, h, ok, no, ca);

        screen = s;
    }

    public void onResult(boolean flag)
    {
        // Cancel keeps the current filter.
        if (!flag)
            return;

        screen.filterText = getText();
        // An empty filter dims the icon to half alpha. The directory is then listed again with the
        // new filter.
        screen.findViewById(R.id.ivFilterList).setAlpha(
                (screen.filterText.equals("") ? 0.5f : 1.0f));
        screen.listDirectory(screen.currentPath);
    }
}
