/*
 * Login dialog for SMB shares. After login it saves the credentials, builds an smb address with
 * the escaped user and password, reloads the device list only when the host differs from the last
 * one, and lists that address's root folder. Cancel does nothing.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.ui.LoginDialog;

class SmbLoginCallback extends LoginDialog {

    final FileManagerScreen screen;
    final String lastHost;

    SmbLoginCallback(FileManagerScreen screen, Context context, String title, String message, String currentHost, String lastHost) {
        super(context, title, message, currentHost);
        this.screen = screen;
        this.lastHost = lastHost;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLogin(String host, String user, String password) {
        screen.saveCredentials(host, user, password);
        String url = "smb://;" + escape(user) + ":" + escape(password) + "@" + host + "/";
        // Comparing against lastHost skips reloading the device list when the user logs in again
        // to the same host.
        if (!host.equals(lastHost)) {
            screen.loadDevices();
        }
        screen.listDirectory(url);
    }

    // Escapes the characters that end or split the address's user part; jcifs decodes them.
    private static String escape(String s) {
        return s.replace("%", "%25").replace("@", "%40").replace("/", "%2F").replace("?", "%3F").replace("#", "%23");
    }
}
