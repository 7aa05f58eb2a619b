package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.TextInputDialog;

class TipDialog
        extends TextInputDialog
{
    private final MainEditScreen screen;

    TipDialog(
            MainEditScreen s,
            Context c,
            int it,
            String m,
            String h,
            String ok,
            String ca
    )
    {
        super(c, it, m, h, ok, ca);
        screen = s;
    }

    /**
     * The result is ignored for both answers.
     */
    public void onResult(boolean flag)
    {
    }
}
