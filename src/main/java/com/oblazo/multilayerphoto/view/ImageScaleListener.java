package com.oblazo.multilayerphoto.view;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;
import app.layers2.LayerDocument;

/**
 * Pinch handler: scales the current layer, or its group, when allowed; otherwise it zooms and pans
 * the whole view.
 */
public class ImageScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    final SuperImageViewML view;

    public ImageScaleListener(SuperImageViewML view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        try {

            Matrix scaleMatrix = new Matrix();

            float x = detector.getFocusX();
            float y = detector.getFocusY();

            // apply any scaling delta from the last focus point
            scaleMatrix.postTranslate(-x, -y);
            scaleMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor());
            scaleMatrix.postTranslate(x - view.pivotX + x, y - view.pivotY + y);

            // store the current scaleFocus
            view.pivotX = x;
            view.pivotY = y;

            LayerDocument document = AppState.document;

            // scale the current layer, except during certain modes
            if (view.cachedBitmap == null && document.getCurrentLayerId () != 0 && !AppState.isBusy() && AppState.getMode() != 3 && AppState.getMode() != 22 &&
                    !view.touchDisabled) {

                Layer layer = document.getCurrentLayer();

                if (LayerOps.isGroupLocked (layer)) {

                    view.showLayerLockHint();

                    return true;
                }

                this.view.layerPlacing = true;
                AppState.markModified();

                int layerIndex = document.getCurrentLayerIndex ();

                Matrix srcLayerMatrix = document.getLayerMatrix(layerIndex);

                // working matrices
                Matrix destLayerMatrix = new Matrix(srcLayerMatrix);
                Matrix backupLayerMatrix = new Matrix(destLayerMatrix);

                // Trial matrix, used only to read the resulting scale; the pan part of scaleMatrix
                // is not applied to the layer.
                destLayerMatrix.postConcat(scaleMatrix);

                float layerScale = SuperImageViewML.getMatrixScale(destLayerMatrix);
                // Layer scale is kept within 0.01 to 50; outside that range the previous scale is
                // reused, so the layer stays the same size.
                if (layerScale < .01f || layerScale > 50f) {
                    // out of range: keep the previous scale
                    layerScale = SuperImageViewML.getMatrixScale(backupLayerMatrix);
                }
                // Ratio to the stored scaleX. Example: layerScale 2.2 and scaleX 2.0 give 1.1.
                float scaleAdjust = (float) (layerScale / layer.scaleX);

                if (layer.group > 0) {

                    LayerOps.transformGroup (layer.group, 0, scaleAdjust, 0, 0);

                } else {

                    LayerOps.zoomLayer(layer, 0, scaleAdjust);
                }

            } else {

                // backup matrix is used to limit zoom range
                // this is not done when a layer is the target
                Matrix backupMatrix = new Matrix(view.viewMatrix);

                view.viewMatrix.postConcat(scaleMatrix);

                float scale = SuperImageViewML.getMatrixScale(view.viewMatrix);

                // revert when the zoom leaves the allowed range
                if (scale < .01F || scale > 100F) {
                    // The view zoom range is 0.01 to 100. Reverting restores the whole matrix, so
                    // the pan from this event is dropped too.
                    view.viewMatrix = backupMatrix;
                }
            }

            view.invalidate();

        } catch (Exception | Error ex) {

            return true;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Seeding the pivot here makes the first onScale pan delta zero.
        view.pivotX = detector.getFocusX();
        view.pivotY = detector.getFocusY();

        // notify scale gesture started
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
