/*
 * On each click, logs a user-action event labelled "web" and then starts an ACTION_VIEW intent for
 * a fixed http address, which the system opens in an app that handles it.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

class OpenWebsiteListener extends ToolButtonBase {

    final MainActivity activity;

    OpenWebsiteListener(MainActivity activity, View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.logUserAction("user_action", "click", "web", 1L);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://photo-app.example"));
        activity.startActivity(i);
    }
}
