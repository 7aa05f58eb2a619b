/*
 * Applies pinch zoom to the crop view as focus-anchored matrix steps, keeping the last focus in
 * the view's initialScale and minScale fields between calls. Each step is limited to a matrix
 * scale of 0.05 to 16, reported through saveScreen.updateScaleProgress, and copied into
 * savedMatrix only while the image stays inside the bounds.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

public class CropScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ImageViewForPictureLoadRotateCrop view;

    public CropScaleListener(ImageViewForPictureLoadRotateCrop view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Matrix m = new Matrix();
        float middleStartX = detector.getFocusX();
        float middleStartY = detector.getFocusY();

        // dx and dy are how far the focus moved since onScaleBegin or the last step, so a drifting
        // pinch also pans.
        float dx = middleStartX - view.initialScale;
        float dy = middleStartY - view.minScale;

        float scale = detector.getScaleFactor();
        m.postTranslate(-middleStartX, -middleStartY);
        m.postScale(scale, scale);
        m.postTranslate(middleStartX + dx, middleStartY + dy);
        view.initialScale = middleStartX;
        view.minScale = middleStartY;

        Matrix old = new Matrix(view.imageMatrix);
        view.imageMatrix.postConcat(m);

        float scf = view.getMatrixScale(view.imageMatrix);
        if(scf < 0.05f || scf > 16f) view.imageMatrix = old;

        // The scale is read again after the range check, so the reported value matches the matrix
        // that was kept.
        scf = view.getMatrixScale(view.imageMatrix);
        view.saveScreen.updateScaleProgress(scf);

        if(view.isImageInsideBounds())
            view.savedMatrix = new Matrix(view.imageMatrix);

        view.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.initialScale = detector.getFocusX();
        view.minScale = detector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) { }
}
