/*
 * Loads an image file into the document as a new layer in the background, then makes sure the
 * document has at least one layer before returning to the main screen. The file decoded comes from
 * the "filePath" param, while the path field only names the history entry. The unit and dpi params
 * are copied onto the layer that is current after the image is added.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerDocument;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

class LoadImageFileTask extends BackgroundWorker {

    final MainEditScreen screen;

    final String path;

    LoadImageFileTask(MainEditScreen screen, final Context context, final String progressText, String path) {
        super(context, progressText);
        this.screen = screen;
        this.path = path;
    }

    @Override
    public Integer runInBackground() {

        // the filePath is set by the filemanager screen
        String filePath = AppState.getParams ().getString("filePath");

        // An empty filePath skips loading and returns 0; onFinished still runs afterwards.
        if (filePath.equals ("") == false) {

            Bitmap bitmap = BitmapUtils.decodeSampled(filePath, 1);
            // A null bitmap returns 0 without changing the document or the history.
            if (bitmap != null) {
                LayerOps.addImage (bitmap);

                // apply dpi and Units, if set
                Layer layer = AppState.document.getCurrentLayer();
                layer.unit = AppState.getParams().getInt("unit");
                layer.dpi = AppState.getParams().getDouble("dpi");

                HistoryManager.push (path, true);
                AppState.markModified();

                // 1 marks a successful load, but onFinished does not read the result.
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void onFinished(Integer result) {

        // If there are no layers, add a square background
        LayerDocument document = AppState.document;
        // This runs for either result, so a failed load into an empty document still leaves a
        // blank layer.
        if (document.getLayerCount () == 0) {

            // Sizes are tried from 800 to 512 to 256 pixels square, moving on only when
            // createBitmapSafe returns null; for example, if 800 fails and 512 succeeds, the
            // background is 512 by 512. If all three fail, no layer is added.
            Bitmap bitmap = BitmapUtils.createBitmapSafe(800, 800);
            if (bitmap == null) {
                bitmap = BitmapUtils.createBitmapSafe(512, 512);
            }
            if (bitmap == null) {
                bitmap = BitmapUtils.createBitmapSafe(256, 256);
            }

            if (bitmap != null) {
                LayerOps.addImageScaled (bitmap, 1f);
                AppState.markModified();
            }
        }
        
        screen.resetToMain();
    }
}
