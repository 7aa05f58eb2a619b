/*
 * Button listener that logs an about click through the activity and then opens AboutScreen. The
 * button view is passed to the ToolButtonBase constructor.
 */
package com.oblazo.multilayerphoto;

import android.view.View;

import com.oblazo.multilayerphoto.view.AboutScreen;

import app.packs.ToolButtonBase;

class AboutClickListener extends ToolButtonBase {
    final MainActivity activity;

    AboutClickListener(MainActivity mainActivity, View button) {
        super(button);
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View button) {
        this.activity.logUserAction("user_action", "click", "about", 1L);
        this.activity.openScreen(AboutScreen.class);
    }
}
