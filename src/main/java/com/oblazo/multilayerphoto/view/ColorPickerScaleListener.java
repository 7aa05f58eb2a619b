/*
 * Applies pinch zoom to the color picker image by composing each scale step into the view's matrix
 * around the gesture focus. onScaleBegin seeds pivotX and pivotY and each onScale step updates
 * them, so if the focus moves between steps the image also pans.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

public class ColorPickerScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ImageViewForColorPicker view;

    public ColorPickerScaleListener(ImageViewForColorPicker view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Matrix m = new Matrix();
        float middleStartX = detector.getFocusX();
        float middleStartY = detector.getFocusY();

        m.postTranslate(-middleStartX, -middleStartY);
        m.postScale(detector.getScaleFactor(), detector.getScaleFactor());

        // Example: with pivot (90,100), focus (100,100) and factor 2, dx is 10, so the focus point
        // maps to (110,100).
        float dx = middleStartX - view.pivotX;
        float dy = middleStartY - view.pivotY;
        m.postTranslate(middleStartX + dx, middleStartY + dy);

        Matrix old = new Matrix(view.matrix);
        view.matrix.postConcat(m);

        float scale = view.matrixScale(view.matrix);
        // A step that would take the scale below 0.05 or above 32 is dropped by restoring the
        // previous matrix.
        if(scale < 0.05f || scale > 32f)
            view.matrix = old;

        view.pivotX = middleStartX;
        view.pivotY = middleStartY;

        view.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.pivotX = detector.getFocusX();
        view.pivotY = detector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) { }
}
