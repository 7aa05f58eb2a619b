/*
 * Drawer button listener that logs a share click and passes the activity's context to
 * AppRateUtils.shareApp.
 */
package com.oblazo.multilayerphoto;

import android.view.View;

import app.layers.AppRateUtils;
import app.packs.ToolButtonBase;

class ShareAppClickListener extends ToolButtonBase {
    final MainActivity activity;

    ShareAppClickListener(MainActivity mainActivity, View button) {
        super(button);
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View button) {
        this.activity.logUserAction("user_action", "click", "llShareThisApp", 1L);
        AppRateUtils.shareApp(this.activity.context);
    }
}
