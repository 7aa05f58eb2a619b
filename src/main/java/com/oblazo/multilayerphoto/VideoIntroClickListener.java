/*
 * Each click first logs a user_action click event for video_intro through the activity, then
 * starts an ACTION_VIEW intent for a fixed video address.
 */
package com.oblazo.multilayerphoto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.packs.ToolButtonBase;

/**
 * Side-navigation item that opens the intro video in whichever app handles ACTION_VIEW.
 */
class VideoIntroClickListener extends ToolButtonBase {
    final MainActivity activity;

    VideoIntroClickListener(MainActivity mainActivity, View button) {
        super(button);
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View button) {
        // Logged before the intent starts, so the click is recorded whatever the viewer does.
        this.activity.logUserAction("user_action", "click", "video_intro", 1L);
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=EXAMPLE_INTRO_VIDEO")));
    }
}
