/*
 * Side drawer button listener that closes the left drawer, logs the click with the
 * llBuyPremium_fromSideNavigation label, and then starts the premium purchase through
 * AppState.buyPremium.
 */
package com.oblazo.multilayerphoto;

import android.view.Gravity;
import android.view.View;

import app.layers.AppState;
import app.packs.ToolButtonBase;

class BuyPremiumClickListener extends ToolButtonBase {
    final MainActivity activity;

    BuyPremiumClickListener(MainActivity mainActivity, View button) {
        super(button);
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View button) {
        this.activity.drawerLayout.closeDrawer(Gravity.LEFT);
        this.activity.logUserAction("user_action", "click", "llBuyPremium_fromSideNavigation", 1L);
        AppState.buyPremium();
    }
}
