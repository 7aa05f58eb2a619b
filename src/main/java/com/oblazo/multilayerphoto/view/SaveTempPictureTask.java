/*
 * Saves the crop view's current bitmap to a temporary PNG in the background, storing its path,
 * sample size and resolution in the shared params. When the save is done, it sets the app's
 * maximum picture size and opens the main edit screen.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;
import app.packs.FileUtils;

class SaveTempPictureTask extends BackgroundWorker {

    private final PictureLoadRotateCropSaveScreen screen;

    SaveTempPictureTask(PictureLoadRotateCropSaveScreen screen, Context context, String message) {
        super(context, message);
        this.screen = screen;
    }

    @Override
    public Integer runInBackground() {
        String path = FileUtils.getTempDir() + "/temp_picture";
        AppState.getParams().putString("filePath", path);
        // These parameters are written next to the file path so that the edit screen opened in
        // onFinished can find them in the shared params.
        AppState.getParams().putInt("unit", screen.cropView.sampleSize);
        AppState.getParams().putDouble("dpi", screen.cropView.resolutionDpi);
        BitmapUtils.savePng(screen.cropView.workBitmap, path);
        return null;
    }

    @Override
    public void onFinished(Integer result) {
        // Enforces a floor of 800, e.g. a maxSize of 600 gives 800, while 1200 stays 1200.
        AppState.maxPictureSize = Math.max(800, screen.maxSize);
        screen.openScreen(MainEditScreen.class);
    }
}
