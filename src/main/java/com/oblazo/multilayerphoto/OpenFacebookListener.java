/*
 * On each click, logs a user-action event labelled "facebook" and then starts an ACTION_VIEW
 * intent for a fixed https page, so the system opens it in whichever app handles that link.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

class OpenFacebookListener extends ToolButtonBase {

    final MainActivity mainActivity;

    OpenFacebookListener(MainActivity mainActivity, View view) {
        super(view);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.logUserAction("user_action", "click", "facebook", 1L);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePhotoApp"));
        mainActivity.startActivity(i);
    }
}
