/*
 * Handles drag and double tap for the crop view. A double tap calls fitToView. Scrolling pans
 * imageMatrix and copies it into savedMatrix only while the image stays inside the bounds. onDown
 * returns true so the detector keeps delivering the scroll events that follow; the remaining
 * callbacks do nothing or return false.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CropGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    final ImageViewForPictureLoadRotateCrop view;

    public CropGestureListener(ImageViewForPictureLoadRotateCrop view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        view.fitToView();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Matrix oldMatrix = new Matrix(view.imageMatrix);
        // distanceX and distanceY are the finger travel since the last event, so they are negated
        // to move the image with the finger.
        view.imageMatrix.postTranslate(-distanceX, -distanceY);

        // if the full move leaves the bounds, try moving along one axis only
        if(!view.isImageInsideBounds()) {
            view.imageMatrix = new Matrix(oldMatrix);
            view.imageMatrix.postTranslate(-distanceX, 0);
            if (!view.isImageInsideBounds()) {
                // When neither single-axis move stays inside, imageMatrix keeps the vertical-only
                // move and savedMatrix is left unchanged.
                view.imageMatrix = new Matrix(oldMatrix);
                view.imageMatrix.postTranslate(0, -distanceY);
                if (view.isImageInsideBounds()) view.savedMatrix = new Matrix(view.imageMatrix);
            }
        }
        if(view.isImageInsideBounds()) view.savedMatrix = new Matrix(view.imageMatrix);

        view.invalidate();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
