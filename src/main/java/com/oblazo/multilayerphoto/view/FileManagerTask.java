package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.LoginDialog;

/**
 * Submitting stores the credentials on the screen first, then reloads the device list.
 */
class FileManagerTask
        extends LoginDialog
{
    private final FileManagerScreen screen;

    FileManagerTask(FileManagerScreen s, Context c, String a, String l, String p)
    {
        super(c, a, l, p);
        screen = s;
    }

    /**
     * Cancel does nothing.
     */
    public void onCancel()
    {
    }

    public void onLogin(String a, String l, String p)
    {
        screen.saveCredentials(a, l, p);
        screen.loadDevices();
    }
}
