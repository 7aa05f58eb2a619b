/*
 * Runnable that adds AdManager's current banner view to the given FrameLayout, skipping the add
 * when no banner view exists.
 */
package app.layers;

import android.view.View;
import android.widget.FrameLayout;

import app.packs.AdManager;

class AdLayoutAttacher implements Runnable {

    private final FrameLayout flParent;

    AdLayoutAttacher(FrameLayout flParent) {
        this.flParent = flParent;
    }

    @Override
    public void run() {
        View v = AdManager.getBannerView();
        if (v != null)
            flParent.addView(v);
    }
}
