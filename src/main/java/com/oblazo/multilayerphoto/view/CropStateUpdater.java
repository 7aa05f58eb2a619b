/*
 * Premium-gated step of the crop resolution dialog. When it is unlocked, it turns crop on and
 * stores the width and height in AppState. It then derives the screen's max size and aspect ratio,
 * resizes the crop view's bitmap, passes the unit and DPI on, and refreshes the resolution menu.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.ui.PremiumGate;

class CropStateUpdater extends PremiumGate
{
    final int width;

    final int height;

    final int unit;

    final double dpi;

    final CropResolutionDialog owner;

    CropStateUpdater(CropResolutionDialog owner, int width, int height, int unit, double dpi)
    {
        super(owner.screen);

        this.owner = owner;

        this.width = width;

        this.height = height;

        this.unit = unit;

        this.dpi = dpi;
    }

    @Override
    public void onUnlocked()
    {
        AppState.cropActive = true;

        AppState.cropWidth = width;
        AppState.cropHeight = height;

        owner.screen.maxSize = Math.max(AppState.cropWidth, AppState.cropHeight);
        // The float cast avoids integer division: 1920 by 1080 gives about 1.78 instead of 1.
        owner.screen.aspectRatio = width / (float) AppState.cropHeight;

        owner.screen.cropView.updateBitmapSize(owner.screen.aspectRatio, owner.screen.maxSize);

        owner.screen.cropView.sampleSize = unit;
        owner.screen.cropView.resolutionDpi = dpi;

        owner.screen.updateResolutionMenu();
    }
}
