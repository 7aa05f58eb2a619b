/*
 * Click handler on the about screen that sets the intro-seen flag, saves app state, then opens
 * MainActivity; openScreen finishes this screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.layers.AppState;
import com.oblazo.multilayerphoto.MainActivity;

class AboutToMainClick implements View.OnClickListener
{
    final AboutScreen screen;

    AboutToMainClick(AboutScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onClick(View view)
    {
        AppState.introSeen = true;
        AppState.saveState(AppState.getContext());
        screen.openScreen(MainActivity.class);
    }
}
