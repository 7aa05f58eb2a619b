/*
 * Drawer toggle that passes each open and close to ActionBarDrawerToggle and then asks
 * MainActivity to rebuild its options menu. On close it also puts MainActivity.title back on the
 * action bar.
 */
package com.oblazo.multilayerphoto;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

class DrawerToggleListener extends ActionBarDrawerToggle {
    final MainActivity activity;

    DrawerToggleListener(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
        this.activity = mainActivity;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        // Rebuilding the menu runs MainActivity.onCreateOptionsMenu again, which refreshes the
        // continue item and the video list.
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        this.activity.getSupportActionBar().setTitle(this.activity.title);
        this.activity.invalidateOptionsMenu();
    }
}
