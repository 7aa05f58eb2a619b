/*
 * Listener for one video row built by MainActivity.populateVideos. A click logs a video event and
 * opens the row's url with an ACTION_VIEW intent, and the system picks the app that handles it.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

class VideoClickListener extends ToolButtonBase {
    final MainActivity activity;
    final String url;

    VideoClickListener(MainActivity mainActivity, View button, String url) {
        super(button);
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public void onClick(View button) {
        this.activity.logUserAction("user_action", "click", "video", 1L);
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
    }
}
