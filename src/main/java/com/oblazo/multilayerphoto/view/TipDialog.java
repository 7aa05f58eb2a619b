/*
 * TextInputDialog built from a layout id plus a title, a message and two button labels; it keeps
 * the screen it was opened from but acts on neither answer.
 */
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
            int layout,
            String title,
            String message,
            String ok,
            String cancel
    )
    {
        // The superclass gets every argument except the screen, in the same order.
        super(c, layout, title, message, ok, cancel);
        screen = s;
    }

    /**
     * The result is ignored for both answers.
     */
    public void onResult(boolean flag)
    {
    }
}
