/*
 * On each click, logs a user-action event labelled "youtube" and then starts an ACTION_VIEW intent
 * for a fixed channel page, so the system opens it in an app that handles such links.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

class OpenYoutubeListener extends ToolButtonBase {

    final MainActivity mainActivity;

    OpenYoutubeListener(MainActivity mainActivity, View view) {
        super(view);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.logUserAction("user_action", "click", "youtube", 1L);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
        mainActivity.startActivity(i);
    }
}
