/*
 * On each click, logs a user-action event labelled "email" and then starts an ACTION_VIEW intent
 * for a fixed mailto address, so the system picks an app to compose the message.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

class OpenEmailListener extends ToolButtonBase {

    final MainActivity mainActivity;

    OpenEmailListener(MainActivity mainActivity, View view) {
        super(view);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.logUserAction("user_action", "click", "email", 1L);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@photo-app.example"));
        mainActivity.startActivity(intent);
    }
}
