/*
 * Selects the whole image by swapping the selection mask for a same-size bitmap filled with
 * Color.RED and applying it in the background. The selection preview and photo view are then
 * refreshed on the UI thread.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Color;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class SelectAllTask extends BackgroundWorker
{
    /**
     * Used in onFinished for the preview refresh and redraw.
     */
    final MainEditScreen screen;

    SelectAllTask(MainEditScreen screen, Context context, String progressLabel)
    {
        super(context, progressLabel);

        this.screen = screen;
    }

    @Override
    public Integer runInBackground()
    {
        // Needs a non-null mask bitmap. It is replaced by a same-size bitmap filled with the
        // constant color, then applied.
        AppState.selectionMask.bitmap =
                BitmapUtils.createFilledBitmap(
                        AppState.selectionMask.bitmap.getWidth(),
                        AppState.selectionMask.bitmap.getHeight(),
                        Color.RED);

        // apply runs after the new bitmap is assigned, so it works on the filled mask.
        AppState.selectionMask.apply();

        return 0;
    }

    @Override
    public void onFinished(Integer result)
    {
        // writes one pixel back unchanged
        if(AppState.selectionMask.bitmap != null)
            AppState.selectionMask.bitmap.setPixel(0, 0, AppState.selectionMask.bitmap.getPixel(0, 0));

        screen.refreshSelectPreview();

        screen.photoView.invalidate();
    }
}
