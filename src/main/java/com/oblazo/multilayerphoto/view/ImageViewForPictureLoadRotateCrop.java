/*
 * Shows a picture so it can be rotated, scaled and cropped, and produces the bitmap to save.
 * loadImage decodes the file into sourceBitmap and sizes workBitmap to the picture's aspect ratio.
 * applyTransform builds imageMatrix, which maps source pixels into workBitmap, and raises the
 * scale until the rotated picture covers workBitmap completely. Each draw repaints workBitmap from
 * sourceBitmap through imageMatrix and then shows it in the view through getDisplayMatrix, so the
 * output bitmaps reflect the transform as of the last draw. Touches go to the gesture detectors,
 * or in crop mode to handleCropTouch, which edits cropRect in workBitmap pixels.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.oblazo.multilayerphoto.R;
import app.smb.FileEntry;
import app.storage.FileListing;
import app.layers.AppState;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import app.packs.ViewUtils;

public class ImageViewForPictureLoadRotateCrop extends View {

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    /**
     * dragMode is the crop gesture chosen on touch down: -1 none, 0 move the whole rectangle, and
     * 1 to 4 the top-left, top-right, bottom-left and bottom-right corner; lastTouchX/Y hold the
     * previous touch point in workBitmap pixels.
     */
    int dragMode, viewWidth, viewHeight;
    int lastTouchX, lastTouchY;
    boolean modified;

    Context context;
    /**
     * Last imageMatrix that left workBitmap fully covered; a pan or pinch that ends uncovered is
     * rolled back to it.
     */
    Matrix savedMatrix;
    Bitmap sourceBitmap = null, workBitmap = null;
    Matrix imageMatrix;
    float minScale, initialScale;  // currently unused
    int sampleSize = 1;
    /**
     * Read from EXIF on load, falling back to 72 when the file gives zero or a negative value.
     */
    double resolutionDpi = 72.0;
    private boolean cropMode = false;
    /**
     * Crop bounds in workBitmap pixels, reset to the whole bitmap by setCropModeOn and used only
     * while cropMode is true.
     */
    Rect cropRect = null;

    /**
     * zoom is the width/height ratio and maxSize the longer side last passed to resizeWorkBitmap;
     * both rotation fields are in degrees and are summed when the matrix is built.
     */
    float zoom = 1;
    int maxSize = 0;
    float extraRotation = 0;
    int rotation = 0;

    /**
     * Receives scale and resolution updates, so it must be assigned before applyTransform or any
     * crop touch runs.
     */
    public PictureLoadRotateCropSaveScreen saveScreen;

    public ImageViewForPictureLoadRotateCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        modified = false;
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public boolean isImageInsideBounds() {

        float iw = sourceBitmap.getWidth();
        float ih = sourceBitmap.getHeight();
        float vw = workBitmap.getWidth();
        float vh = workBitmap.getHeight();

        RectF b = new RectF(0, 0, iw-1, ih-1);
        // The inverse matrix takes the four workBitmap corners back into source pixels; since the
        // mapping is affine, all four corners inside the source means the whole work area is
        // covered by picture.
        float [] corners = mapPointsWithMatrix(new float[]{0, 0, vw-1, vh-1, vw-1, 0, 0, vh-1}, imageMatrix, true);
        if ( isPointInside(corners[0], corners[1], b) &&
            isPointInside(corners[2], corners[3], b) &&
            isPointInside(corners[4], corners[5], b) &&
            isPointInside(corners[6], corners[7], b))
            return true;
        return false;
    }

    void updateBitmapSize(float newZoom, int newSize) {
        resizeWorkBitmap(newZoom, newSize, true);
    }

    /**
     * Always leaves crop mode, because cropRect was measured against the old bitmap size.
     */
    void resizeWorkBitmap(float newZoom, int newSize, boolean loadNew) {
        cropMode = false;
        zoom = newZoom;
        maxSize = newSize;
        // For a 3000x4000 portrait, zoom is 0.75 and newSize 4000, giving newWidth 4000 and
        // newHeight 3000; for a 4000x3000 landscape, zoom is about 1.33, giving newWidth of
        // roughly 3000 and newHeight 4000.
        int newWidth = newZoom >= 1 ? (int) (newSize / newZoom) : newSize;
        int newHeight = newZoom >= 1 ? newSize : (int) (newSize * newZoom);

        // newHeight goes first, so with the width-first order used elsewhere in this class the two
        // examples above yield 3000x4000 and 4000x3000 bitmaps, matching the picture.
        workBitmap = BitmapUtils.createBitmapSafe(newHeight, newWidth);

        // With loadNew false (during loading) the matrix is not rebuilt here; only resizes with
        // loadNew true refit the picture or report a failed allocation.
        if (loadNew) {
            if (workBitmap != null) {
                fitToView();
            }
            else
                AppState.getActivity().showToast(AppState.getString(R.string.out_of_memory));
        }
    }

    void fitBitmapToSize(int originalWidth, int originalHeight) {
        float ratio = (float) originalWidth / originalHeight;
        int workSize = Math.max(originalWidth, originalHeight);
        resizeWorkBitmap(ratio, workSize, false);
    }

    /**
     * Output size follows crop mode: the crop rectangle while cropping, otherwise the whole
     * workBitmap.
     */
    public int getOutputHeight() {
        if (cropMode)
            return cropRect.height();
        else
            return workBitmap.getHeight();
    }

    /**
     * Returns workBitmap itself when not cropping, or when the crop copy throws or cannot be
     * allocated; its pixels are those painted by the last drawEditor.
     */
    public Bitmap getOutputBitmap() {

        Bitmap transBitmap = null;

        if (cropMode) {
            try {
                transBitmap = BitmapUtils.createBitmapSafe(cropRect.width(), cropRect.height());
                BitmapUtils.drawRegion(workBitmap, cropRect, transBitmap, new Rect(0, 0, cropRect.width(), cropRect.height()));
            } catch (Exception|OutOfMemoryError e) {
            }
            if (transBitmap==null)
                transBitmap = workBitmap;
        }
        else
            transBitmap = workBitmap;

        return transBitmap;
    }

    public int getOutputWidth() {
        if (cropMode)
            return cropRect.width();
        else
            return workBitmap.getWidth();
    }

    public void fitToView() {
        applyTransform(0f);
    }

    /**
     * A scale of 0 asks for the smallest scale at which the unrotated picture covers workBitmap.
     */
    public void applyTransform(float scale) {

        if ( sourceBitmap==null || workBitmap==null)
            return ;

        float iw = sourceBitmap.getWidth();
        float ih = sourceBitmap.getHeight();
        float vw = workBitmap.getWidth();
        float vh = workBitmap.getHeight();

        if (scale == 0) {
            // Source 4000x3000 into work 2000x1500 gives max(0.5, 0.5) = 0.5; a rotated picture
            // then fails the coverage test and grows below.
            scale = Math.max(vw / iw, vh / ih);
        }

        // Centre the image before rotating and scaling to be about the middle
        imageMatrix = new Matrix();
        // Post-operations run in order: move the source centre to the origin, rotate and scale
        // about it, then move it to the workBitmap centre.
        imageMatrix.postTranslate(-iw / 2, -ih / 2);
        imageMatrix.postRotate(rotation + extraRotation);
        imageMatrix.postScale(scale, scale);

        // Move to the centre of the work bitmap
        imageMatrix.postTranslate(vw / 2, vh / 2);

        // Each retry multiplies the scale by 1.01 until the corners are covered; a square turned
        // 45 degrees needs about 1.41 times, so roughly 35 nested calls.
        if (isImageInsideBounds()) {
            savedMatrix = new Matrix(imageMatrix);
            saveScreen.updateScaleProgress(scale);
            invalidate();
        }
        else
            applyTransform( scale * 1.01f);

    }

    /**
     * Length of the mapped x unit vector, which equals the scale for any rotation plus uniform
     * scale; at 90 degrees and scale 2, values[0] is 0 and values[3] is 2, giving 2.
     */
    float getMatrixScale(Matrix m) {
        float [] values = new float[9];
        m.getValues(values);
        return (float)Math.sqrt(values[0]*values[0] + values[3]*values[3]);
    }

    public float getAspectRatio() { return (float) sourceBitmap.getWidth()/sourceBitmap.getHeight(); }

    public boolean isPointInside(float x, float y, RectF b) {
        if (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom) {
            return true;
        }
        return false;
    }

    public boolean isCropMode()
    {
        return cropMode;
    }

    /**
     * Network paths are first copied to a fixed temp file; if the copy fails or throws, the path
     * keeps its prefix and nothing is decoded.
     */
    public void loadImage(String fileName) {

        if(fileName.startsWith("smb://") ) {
            String destPath = FileUtils.getTempDir() + "/local_temp";

            try {
                if ( FileListing.copyToLocal(destPath, new FileEntry(fileName)))
                    fileName = destPath;
            } catch (Exception e) {/* leave as is */}
        }

        if ( !fileName.startsWith("smb://")) {
            // Tries divisors 1, 2, 4, 8 and 16 of the image's largest dimension, moving to a
            // smaller decode whenever either the decode or the workBitmap allocation fails.
            for (int divisor = 1; divisor <= 16; divisor *= 2) {

                sourceBitmap = BitmapUtils.decodeThumbnail(fileName, BitmapUtils.getImageMaxDimension(fileName) / divisor);
                if (sourceBitmap != null) {
                    double newResolutionDpi = BitmapUtils.getExifDpi(fileName);
                    if ( newResolutionDpi <= 0.0)
                        newResolutionDpi = 72.0;
                    resolutionDpi = newResolutionDpi;

                    sampleSize = 1;
                    fitBitmapToSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // If every size fails, workBitmap stays null and sourceBitmap holds the last
                    // decode result.
                    if (workBitmap != null)
                        return;
                }
            }
        }
    }

    /**
     * Works on a copy, so the caller's array is unchanged; reversed maps through the inverse.
     */
    public float[] mapPointsWithMatrix(float[] points, Matrix matrix, boolean reversed) {
        float[] newPoints = points.clone();
        if (reversed) {
            Matrix inverse = new Matrix();
            // Android leaves inverse as identity when the matrix cannot be inverted, so points
            // then pass through unchanged.
            matrix.invert(inverse);
            inverse.mapPoints(newPoints);
        } else {
            matrix.mapPoints(newPoints);
        }
        return newPoints;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawEditor(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds the detectors and refits the picture for each new view size; exceptions are
        // swallowed so a failed refit never aborts layout.
        super.onSizeChanged(w, h, oldw, oldh);
        try {

            viewWidth = w;
            viewHeight = h;
            imageMatrix = new Matrix();
            scaleDetector = new ScaleGestureDetector(getContext(), new CropScaleListener(this));
            gestureDetector = new GestureDetector(getContext(), new CropGestureListener(this));
            fitToView();

        } catch (Exception e){}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (cropMode ) {
                handleCropTouch(event);
            } else {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // On lift, a pan or pinch that left the work area uncovered is rolled back to
                // savedMatrix.
                if (event.getAction() == MotionEvent.ACTION_UP && !isImageInsideBounds()) {
                    imageMatrix = new Matrix(savedMatrix);
                    invalidate();
                }
            }
        }
        catch (Exception e){}
        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }

    float[] toImageCoords(MotionEvent e) {
        // Converts the touch from view pixels into workBitmap pixels, where cropRect lives, using
        // the display matrix with the reversed flag set.
        return BitmapUtils.mapPoints(new float[] { e.getX(), e.getY() }, getDisplayMatrix(), true);
    }

    Matrix getDisplayMatrix() {

        int w = workBitmap.getWidth();
        int h = workBitmap.getHeight();

        Matrix dm = new Matrix();
        dm.postTranslate(-w / 2, -h / 2);
        // Fits workBitmap into the view at 88% of the fitting scale, leaving a margin; 4000x3000
        // in a 1080x1920 view gives min(0.27, 0.64) * 0.88 = 0.2376.
        float scale = Math.min(viewWidth / (float) w, viewHeight / (float) h) * 88 / 100;  //0.88;
        dm.postScale(scale, scale);
        // Go back to view dimensions
        dm.postTranslate(viewWidth / 2, viewHeight / 2);
        return dm;
    }

    public boolean handleCropTouch( MotionEvent e) {

        int w = workBitmap.getWidth();
        int h = workBitmap.getHeight();
        // Grab radius is a tenth of the shorter side, such as 300 pixels for a 4000x3000 bitmap; a
        // touch farther than that from every handle selects nothing.
        int editRange = Math.min(w, h) / 10;

        float[] mc = toImageCoords(e);
        int px = (int)mc[0];
        int py = (int)mc[1];
        int minSize = 32;
        Rect r = cropRect;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = px;
                lastTouchY = py;
                // Corners are tried in order and must be strictly closer to replace one another,
                // so an earlier corner wins a tie; the centre wins only if strictly closer than
                // the best corner.
                int bestDelta = editRange;
                int d0 = ViewUtils.distance(px, py, r.left, r.top);
                int d1 = ViewUtils.distance(px, py, r.right, r.top);
                int d2 = ViewUtils.distance(px, py, r.left, r.bottom);
                int d3 = ViewUtils.distance(px, py, r.right, r.bottom);
                int d4 = ViewUtils.distance(px, py, r.centerX(), r.centerY());
                dragMode = -1;
                if (d0 < bestDelta) {
                    bestDelta = d0;
                    dragMode = 1;
                }
                if (d1 < bestDelta) {
                    bestDelta = d1;
                    dragMode = 2;
                }
                if (d2 < bestDelta) {
                    bestDelta = d2;
                    dragMode = 3;
                }
                if (d3 < bestDelta) {
                    bestDelta = d3;
                    dragMode = 4;
                }
                if (d4 < bestDelta) {
                    dragMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int newX = px;
                int newY = py;
                // Corner targets are clamped to the bitmap edges; moves of the whole rectangle are
                // not, and are checked afterwards.
                if (dragMode >= 1 && dragMode <= 4) { // crop resize
                    newX = newX < 0 ? 0 : newX;
                    newY = newY < 0 ? 0 : newY;
                    newX = newX > w ? w : newX;
                    newY = newY > h ? h : newY;
                }
                switch (dragMode) {
                    case 1:
                        // A corner move is applied only if both adjoining sides stay at least
                        // minSize long; otherwise both coordinates keep their old values.
                        if (r.right - newX >= minSize && r.bottom - newY >= minSize) {
                            r.left = newX;
                            r.top = newY;
                        }
                        break;
                    case 2:
                        if (newX - r.left >= minSize && r.bottom - newY >= minSize) {
                            r.right = newX;
                            r.top = newY;
                        }
                        break;
                    case 3:
                        if (r.right - newX >= minSize && newY - r.top >= minSize) {
                            r.left = newX;
                            r.bottom = newY;
                        }
                        break;
                    case 4:
                        if (newX - r.left >= minSize && newY - r.top >= minSize) {
                            r.right = newX;
                            r.bottom = newY;
                        }
                        break;
                    case 0: //move crop rectangle
                        int dx = newX - lastTouchX;
                        int dy = newY - lastTouchY;
                        r.offset(dx, dy);

                        // Any axis that would push the rectangle past an edge is undone, so the
                        // rectangle stops where it was rather than snapping to that edge.
                        if (r.left < 0) {
                            r.offset(-dx, 0);
                        }
                        if (r.right > w) {
                            r.offset(-dx, 0);
                        }
                        if (r.top < 0) {
                            r.offset(0, -dy);
                        }
                        if (r.bottom > h) {
                            r.offset(0, -dy);
                        }
                        break;
                }
                invalidate();
                // For corner drags these are the clamped coordinates, so the next move delta
                // starts from the clamped point.
                lastTouchX = newX;
                lastTouchY = newY;
                break;
            case MotionEvent.ACTION_UP:
                dragMode = -1;
                break;
        }
        invalidate();
        // Runs after every crop event because the output size may have changed.
        saveScreen.updateResolutionMenu();

        return true;

    }

    public void setCropModeOff() {
        cropMode = false;
        saveScreen.updateResolutionMenu();
        invalidate();
    }

    public void setCropModeOn() {
        // Cropping starts with the whole workBitmap selected.
        cropRect = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        cropMode = true;
        invalidate();
    }

    public void setScale(float scale) {
        applyTransform(scale);
    }

    public void drawEditor(Canvas canvas) {

        if (sourceBitmap == null || workBitmap == null) {
            return;
        }

        // workBitmap is repainted from sourceBitmap on every draw, which is what keeps the output
        // in step with the current matrix.
        Canvas workCanvas = new Canvas(workBitmap);

        int w = workBitmap.getWidth();
        int h = workBitmap.getHeight();

        Paint p = new Paint();
        p.setFilterBitmap(true);

        Matrix matrix = new Matrix(imageMatrix);
        Matrix dm = getDisplayMatrix();
        Matrix swm = new Matrix();
        swm.postConcat(matrix);
        swm.postConcat(dm);
        p.setAlpha(32);
        // A faint copy of the whole transformed picture, at alpha 32 of 255, shows the parts that
        // fall outside the work area or the crop.
        canvas.drawBitmap(sourceBitmap, swm, p);
        p.setAlpha(255);

        workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(sourceBitmap, matrix, p);
        Bitmap shownBitmap;
        // In crop mode only the crop region is copied into a fresh bitmap of the same size, at the
        // same position, and drawn over the faint copy.
        if (cropMode) {
            shownBitmap = null;
            try {
                shownBitmap = BitmapUtils.createBitmapSafe(w, h);
                BitmapUtils.drawRegion(workBitmap, cropRect, shownBitmap, cropRect);
            } catch (Exception|OutOfMemoryError e) {
                // ignore
            }
            if (shownBitmap == null)
                shownBitmap = workBitmap;
        }
        else
            shownBitmap = workBitmap;
        canvas.drawBitmap(shownBitmap, dm, p);

        int strokeWidth = BitmapUtils.dpToPx(1.25f);

        //draw frame around image
        p.setColorFilter(null);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        Rect dr = cropMode ? cropRect : new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        // Eight point pairs form the four edges of the work area for drawLines.
        float[] mrect = mapPointsWithMatrix(new float[]{0, 0, w, 0, w, 0, w, h, w, h, 0, h, 0, h, 0, 0}, dm, false);

        p.setColor(0xc0ffffff);
        p.setShadowLayer(strokeWidth, strokeWidth / 2, strokeWidth / 2, 0x60000000);
        canvas.drawLines(mrect, p);

        // draw glassball
        float[] mc = mapPointsWithMatrix(new float[]{dr.centerX(), dr.centerY()}, dm, false);
        int minCrop = Math.min(dr.width(), dr.height());
        // Half of the shorter crop side uses integer division and is then scaled by the display
        // matrix into view pixels.
        float ballRadius = minCrop / 2 * getMatrixScale(dm);
        p.setAlpha(128);
        canvas.drawCircle(mc[0], mc[1], ballRadius, p);

        p.setAlpha(255);
        // Two vertical and two horizontal lines split the frame into thirds.
        mrect = mapPointsWithMatrix(new float[]{
                        dr.left + dr.width() / 3, dr.top,
                        dr.left + dr.width() / 3, dr.bottom,
                        dr.left + 2 * dr.width() / 3, dr.top,
                        dr.left + 2 * dr.width() / 3, dr.bottom,
                        dr.left, dr.top + dr.height() / 3,
                        dr.right, dr.top + dr.height() / 3,
                        dr.left, dr.top + 2 * dr.height() / 3,
                        dr.right, dr.top + 2 * dr.height() / 3,
                },
                dm, false);
        canvas.drawLines(mrect, p);

        p.setShader(null);

        if (cropMode) {
            // Draw handles
            Rect r = cropRect;
            p = new Paint();
            p.setFilterBitmap(true);
            p.setColor(0xff00c0ff);
            p.setStrokeWidth(2);    //border strokeWidth
            p.setStyle(Paint.Style.STROKE);
            BitmapUtils.drawTransformedRect(canvas, r, dm, p);

            p.setStrokeWidth(1);
            float handleRadius = 20;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
            BitmapUtils.drawStamp(canvas, bitmap, r.left, r.top, dm, handleRadius);
            BitmapUtils.drawStamp(canvas, bitmap, r.left, r.bottom, dm, handleRadius);
            BitmapUtils.drawStamp(canvas, bitmap, r.right, r.top, dm, handleRadius);
            BitmapUtils.drawStamp(canvas, bitmap, r.right, r.bottom, dm, handleRadius);
            // Five handle stamps sit on the corners and the centre, matching the five drag targets
            // in handleCropTouch.
            BitmapUtils.drawStamp(canvas, bitmap, (r.left + r.right) / 2, (r.top + r.bottom) / 2, dm, handleRadius);
        }
    }
}
