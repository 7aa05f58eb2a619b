/*
 * OverlayState keeps an editable overlay bitmap, started from the current layer or the selection
 * mask, plus an undo history of strokes. Each stroke is a LayerListHolder of ControlPoint samples.
 * A stroke starts with startNewStroke, or with discardRedoSteps, which first drops any redo
 * entries. addStroke then records each point and draws it at once. undo and redo only move
 * currentIndex and call redrawAll, which rebuilds the bitmap and replays strokes 0 through
 * currentIndex. ControlPoint reads bitmap, lastStroke, currentStroke and strokeLayers while
 * drawing, so these must stay in step.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

import app.layers.AppState;
import app.layers2.LayerParams;
import app.packs.BitmapUtils;
import app.packs.PackManager;

public class OverlayState {

    final SuperImageViewML view;

    public Bitmap bitmap;

    /**
     * Clone source read by ControlPoint. resetBitmap centres it, and redrawAll sets the view's
     * overlay origin to null.
     */
    Point origin;

    Bitmap buffer;

    public ArrayList strokeLayers;

    LayerListHolder currentStroke;

    /**
     * Previous sample, which ControlPoint joins to with a line. startNewStroke leaves it set,
     * while redrawAll clears it before each stroke.
     */
    ControlPoint lastStroke;

    /**
     * Index of the last stroke shown, where -1 means none; entries after it are redo steps.
     */
    int currentIndex;

    /**
     * Created only in modes 4 and 5, and null otherwise.
     */
    PackManager brushLibrary;

    OverlayState(SuperImageViewML container) {
        this.view = container;
        this.origin = null;
        this.buffer = null;
        this.strokeLayers = new ArrayList();
        this.currentStroke = null;
        this.lastStroke = null;
        this.currentIndex = -1;
        resetBitmap();
        if (AppState.getMode() == 5 || AppState.getMode() == 4)
            this.brushLibrary = new PackManager((Screen) container.context, "brushes", 1, 0, 0);
    }

    /**
     * Reloads the bitmap from the selection mask in selection mode, else from the current layer's
     * thumbnail, and centres origin; e.g. 800x600 gives (400,300).
     */
    public void resetBitmap() {
        if (AppState.isSelectionMode())
            this.bitmap = BitmapUtils.copyBitmap(AppState.selectionMask.bitmap);
        else
            this.bitmap = BitmapUtils.copyBitmap(AppState.document.getCurrentLayer().thumbnail);
        this.origin = new Point(this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);
        this.view.draggingHandle = false;
    }

    /**
     * Fills a red path through the stroke's samples, or cuts that shape out when the first
     * sample's eraseMode is 6. A stroke with one sample or none is skipped.
     */
    void drawStrokePath(int index) {
        LayerListHolder stroke = (LayerListHolder) this.strokeLayers.get(index);
        if (stroke.layers.size() <= 1)
            return;
        Canvas canvas = new Canvas(this.view.overlayState.bitmap);
        Path path = new Path();
        float x = ((ControlPoint) stroke.layers.get(0)).x;
        float y = ((ControlPoint) stroke.layers.get(0)).y;
        int eraseMode = ((ControlPoint) stroke.layers.get(0)).eraseMode;
        path.moveTo(x, y);
        for (int j = 1; j < stroke.layers.size(); j++) {
            x = ((ControlPoint) stroke.layers.get(j)).x;
            y = ((ControlPoint) stroke.layers.get(j)).y;
            path.lineTo(x, y);
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(BitmapUtils.dpToPx(2.0F));
        paint.setColor(Color.RED);
        if (eraseMode == 6)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, paint);
    }

    /**
     * Copies the current params into a new sample, appends it to currentStroke, and draws it onto
     * bitmap immediately. Selection mode forces red and uses the selection size and threshold
     * keys.
     */
    void addStroke(float x, float y) {
        LayerParams settings = AppState.getParams();
        ControlPoint controlpoint = new ControlPoint(this);
        this.currentStroke.layers.add(controlpoint);

        controlpoint.brushId = settings.getInt("brush_type");
        controlpoint.color = AppState.isSelectionMode() ? Color.RED : settings.getInt("brush_color");
        controlpoint.size = settings.getInt(AppState.isSelectionMode() ? "selection_brush_size" : "brush_size");
        controlpoint.tool = settings.getType();
        controlpoint.eraseMode = AppState.getParams().getInt("selection_paint_erase_mode");
        controlpoint.blendMode = settings.getInt("blend_mode");
        controlpoint.inSelection = settings.getBoolean("in_selection");
        controlpoint.transparency = settings.getInt("brush_transparency");
        controlpoint.threshold = settings.getInt(AppState.isSelectionMode() ? "selection_threshold" : "threshold");
        controlpoint.x = (int) x;
        controlpoint.y = (int) y;
        // The tinted brush is built once per stroke and cached in buffer; startNewStroke clears it.
        if (AppState.getMode() == 5 || AppState.getMode() == 4) {
            if (controlpoint.brushId > 0 && this.buffer == null)
                this.buffer = BitmapUtils.tintBitmap(this.brushLibrary.getPreviewBitmap(controlpoint.brushId, 1), controlpoint.color);
        }
        controlpoint.draw(new Canvas(this.bitmap), this.buffer);
        this.lastStroke = controlpoint;
    }

    /**
     * Removes every stroke after currentIndex, then opens a new one. E.g. with 5 strokes at index
     * 2, two removals at index 3 leave 3 strokes, and the new stroke becomes index 3.
     */
    void discardRedoSteps() {
        for (int i = this.strokeLayers.size() - 1, j = this.currentIndex;
             j < i;
             j++)
            this.strokeLayers.remove(this.currentIndex + 1);

        startNewStroke();
    }

    /**
     * currentStroke must be set here before addStroke is called.
     */
    void startNewStroke() {
        this.currentStroke = new LayerListHolder(this);
        this.buffer = null;
        this.strokeLayers.add(this.currentStroke);
        this.currentIndex++;
    }

    /**
     * Does nothing when no stroke lies after currentIndex.
     */
    public void redo() {
        if (this.currentIndex >= this.strokeLayers.size() - 1)
            return;
        this.currentIndex++;
        redrawAll();
    }

    void redrawAll() {
        resetBitmap();
        Canvas canvas = new Canvas(this.bitmap);
        // A stroke whose brush is not rebuilt here reuses the brush from an earlier stroke, or
        // null if none was built.
        Bitmap bitmap = null;
        for (int j = 0;
             j <= this.currentIndex;
             j++) {
            LayerListHolder stroke = (LayerListHolder) this.strokeLayers.get(j);
            // Cleared per stroke so that a stroke's first sample is not joined to the previous
            // stroke's last point.
            this.lastStroke = null;
            for (int k = 0;
                 k < stroke.layers.size();
                 k++) {
                ControlPoint controlpoint = (ControlPoint) stroke.layers.get(k);
                if (k == 0 && controlpoint.brushId > 0 && this.brushLibrary != null && !AppState.isSelectionMode())
                    bitmap = BitmapUtils.tintBitmap(this.brushLibrary.getPreviewBitmap(controlpoint.brushId, 1), controlpoint.color);
                controlpoint.draw(canvas, bitmap);
                this.lastStroke = controlpoint;
            }

            // After its samples are drawn, a stroke whose first sample uses tool 207 also gets its
            // path filled.
            if (stroke.layers.size() > 0 &&
                    ((ControlPoint) stroke.layers.get(0)).tool == 207)
                drawStrokePath(j);
        }
        this.view.overlayState.origin = null;
        // Undo and redo replay strokes on a worker thread, so the redraw is posted.
        this.view.postInvalidate();
    }

    public void undo() {
        // Stops at -1, where the replay draws no strokes and leaves just the reloaded source
        // bitmap.
        if (this.currentIndex < 0)
            return;
        this.currentIndex--;
        redrawAll();
    }
}
