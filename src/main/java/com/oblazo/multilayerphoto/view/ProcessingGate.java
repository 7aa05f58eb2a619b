package com.oblazo.multilayerphoto.view;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.SelectionMask;
import app.layers2.Layer;

import java.util.ArrayList;

/**
 * Runs onReady only once the layer stack and selection mask are usable; otherwise it hands itself
 * to a processing dialog.
 */
public abstract class ProcessingGate {
    final Screen screen;

    public ProcessingGate(Screen screen) {
        this.screen = screen;

        ArrayList<Layer> layers = AppState.document.getLayers();
        boolean fileBitmaps = false;
        for(Layer l : layers) {
            // a type 1 layer whose bitmap is not loaded yet
            if(l.type == 1 && l.thumbnail == null) {
                fileBitmaps = true;
                break;
            }
        }

        SelectionMask clip = AppState.selectionMask;
        boolean clipReady = clip != null && clip.bitmap != null;

        // onReady runs inside this constructor only when no file bitmap is pending and the
        // selection mask has content.
        if(fileBitmaps)
            new LoadImagesTask(this, screen.context, screen.getString(R.string.processing), screen);
        else if(clipReady) onReady();
        else new LoadImagesTask(this, screen.context, screen.getString(R.string.processing), screen);
    }
    /**
     * May be called from the base constructor, so subclasses cannot rely on their own fields here.
     */
    abstract void onReady();
}
