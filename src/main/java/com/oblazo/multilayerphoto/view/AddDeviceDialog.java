/*
 * Login dialog for adding a network device. The dialog opens during super(), before screen is
 * assigned, but onLogin runs only on a later tap.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.LoginDialog;

/**
 * Submitting stores the credentials on the screen first, then reloads the device list.
 */
class AddDeviceDialog
        extends LoginDialog
{
    private final FileManagerScreen screen;

    AddDeviceDialog(FileManagerScreen s, Context c, String host, String user, String password)
    {
        super(c, host, user, password);
        screen = s;
    }

    /**
     * Cancel does nothing.
     */
    public void onCancel()
    {
    }

    public void onLogin(String host, String user, String password)
    {
        // Saved first, so loadDevices runs after the new host, user and password are stored.
        screen.saveCredentials(host, user, password);
        screen.loadDevices();
    }
}
