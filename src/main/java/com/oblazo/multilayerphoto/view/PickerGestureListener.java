/*
 * Turns gestures on the color-picker image into view changes: a drag pans its matrix and a double
 * tap calls fitBitmap, while the other gestures are ignored.
 */
package com.oblazo.multilayerphoto.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PickerGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    final ImageViewForColorPicker picker;
    public PickerGestureListener(ImageViewForColorPicker picker)
    {
        this.picker = picker;
    }
    @Override
    public boolean onDown(MotionEvent e) { return true; }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) { return false; }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // The distances are the previous position minus the current one, so they are negated to
        // move the image with the finger; invalidate then redraws with the new matrix.
        picker.matrix.postTranslate(-distanceX, -distanceY); picker.invalidate(); return true;
    }
    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) { return false; }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        picker.fitBitmap(); return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) { return false; }
}
