/*
 * Resizes the layer held by a ResolutionDialogTask to its width and height and stores its unit and
 * dpi. When that layer is the background, a new LayerRenderer is built for the new bitmap and
 * every other layer's position is scaled by the same factors, with scale also changed for layer
 * types 1 and 3. It then refreshes the selection mask, pushes history and marks the document
 * modified; onFinished returns the edit screen to its main state.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;
import app.packs.LayerRenderer;

class ResizeTask
        extends BackgroundWorker
{
    final private ResolutionDialogTask task;

    ResizeTask(
            ResolutionDialogTask t,
            Context context, String msg
    )
    {
        super (context, msg);
        task = t;
    }

    public Integer runInBackground()
    {
        // The factors compare the new size with the old one before the thumbnail is replaced; the
        // float cast avoids integer division, so 1000 px to 500 px gives 0.5 rather than 0.
        float scaleX =
                (float) task.width / task.session.layer.thumbnail.getWidth(),
                scaleY =
                        (float) task.height / task.session.layer.thumbnail.getHeight();

        Bitmap bmp = BitmapUtils.scaleBitmap(task.session.layer.thumbnail, task.width, task.height);

        Layer selected = task.session.layer;
        selected.thumbnail = bmp;
        selected.unit = task.unit;
        selected.dpi = task.dpi;
        selected.saveThumbnail();

        if (selected.isBackground())
        {
            task.session.editScreen.photoView.layerRenderer =
                    new LayerRenderer(task.session.editScreen, task.session.layer.thumbnail);

            // Move and scale all other layers to match the new background size
            for (Layer otherLayer : AppState.document.getLayers())
            {
                if (otherLayer.isBackground())
                    continue;

                otherLayer.posX *= scaleX;
                otherLayer.posY *= scaleY;

                // Other layer types are only moved, so their scale stays as it was.
                if (otherLayer.type == 1 || otherLayer.type == 3)
                {
                    otherLayer.scaleX *= scaleX;
                    otherLayer.scaleY *= scaleY;
                }
            }
        }

        AppState.selectionMask.refresh();
        HistoryManager.push(task.session.editScreen.getString(R.string.resolution), true);
        AppState.markModified();

        return 0;
    }


    public void onFinished(Integer nRet)
    {
        task.session.editScreen.resetToMain();
    }
}
