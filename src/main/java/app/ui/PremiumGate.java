/*
 * Decides once, at construction, from AppState.isPremium. If the premium state changes later, this
 * instance does not run onUnlocked again.
 */
package app.ui;

import com.oblazo.multilayerphoto.view.Screen;

import app.layers.AppState;
import app.packs.ThreadUtils;

/**
 * Runs onUnlocked for premium users, posted so that it runs after the subclass constructor has
 * set its fields. Free users are offered the premium purchase instead and onUnlocked does not run.
 */
public abstract class PremiumGate {

    public PremiumGate(Screen screen) {
        if (AppState.isPremium)
            ThreadUtils.getMainHandler().post(this::onUnlocked);
        else
            AppState.buyPremium();
    }

    public abstract void onUnlocked();
}
