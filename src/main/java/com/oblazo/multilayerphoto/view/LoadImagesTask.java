package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.layers.SelectionMask;
import app.layers2.Layer;
import app.packs.BackgroundWorker;

/**
 * Loads missing image-layer thumbnails and makes sure the selection mask has a bitmap, then calls
 * the gate's onReady.
 */
class LoadImagesTask extends BackgroundWorker
{
    final ProcessingGate parent;
    final Screen screen;

    LoadImagesTask(ProcessingGate parent, Context context, String message, Screen screen)
    {
        super(context, message);
        this.parent = parent; this.screen = screen;
    }

    @Override
    public Integer runInBackground()
    {
        // Load missing thumbnails of image layers.
        for(Layer layer : AppState.document.getLayers())
            if(layer.type == 1 && layer.thumbnail == null) layer.loadThumbnail();

        // Created before the bitmap check so that check never dereferences null.
        if(AppState.selectionMask == null) AppState.selectionMask = new SelectionMask();
        if(AppState.selectionMask.bitmap == null) AppState.selectionMask.init();

        return null;
    }

    @Override
    public void onFinished(Integer result)
    {
        parent.onReady();
    }
}
