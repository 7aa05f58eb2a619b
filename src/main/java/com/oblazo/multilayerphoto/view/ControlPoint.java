/*
 * A ControlPoint is one recorded sample of a stroke: it holds the tool settings copied at the
 * moment it was made and renders itself onto the overlay. OverlayState creates samples in
 * addStroke and replays them in redrawAll. While drawing, a sample reads the owner's bitmap,
 * stroke lists and previous sample, so the order of replay matters. The tool code picks the route:
 * a flood fill, a brush bitmap stamped with erase or blend, layer or overlay pixels copied through
 * the brush shape, or plain lines and circles.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;

import app.layers.AppState;
import app.layers2.Layer;
import app.packs.BitmapUtils;

public class ControlPoint {
    final OverlayState owner;

    /**
     * Brush index passed to the owner's brushLibrary. For tools 18 and 19, a value of 0 falls back
     * to brush 1.
     */
    int brushId;

    int blendMode;
    boolean inSelection;
    int size;
    /**
     * Subtracted from 255 to get the paint alpha, so 0 draws fully opaque.
     */
    int transparency;
    int x;
    int y;
    /**
     * Colour tolerance passed to the flood fill calls.
     */
    int threshold;
    int color;
    /**
     * Copied from "selection_paint_erase_mode". Value 1 erases for tool 202, value 6 erases for
     * tool 207, and value 3 sets floodFillTo's flag.
     */
    int eraseMode;
    int tool;
    /**
     * Clone source for tool 19. It is null until the first draw and then reused on every replay,
     * so undo and redo keep the same source.
     */
    Point anchor;

    ControlPoint(OverlayState parent) {
        this.owner = parent;
        this.anchor = null;
    }

    /**
     * brushBitmap is the owner's cached tinted brush, but the stamping route below rebuilds it
     * from the library. Any exception is swallowed, so a failing sample stops silently partway
     * through.
     */
    void draw(Canvas canvas, Bitmap brushBitmap) {
        boolean antiAlias = false;
        try {
            Paint paint = new Paint();
            paint.setFilterBitmap(AppState.filterBitmap);

            // Tool 204 works on the owner's bitmap rather than the given canvas, and it does so in
            // any mode.
            if (this.tool == 204) {
                BitmapUtils.floodFillTo(this.owner.bitmap, new Point(this.x, this.y), this.eraseMode == 3, this.threshold);
                return;
            }
            // Outside selection mode, tool 20 restores current-layer pixels over the filled
            // region, tool 17 fills with colour 0 (transparent), and tool 12 fills with this
            // sample's colour.
            if (!AppState.isSelectionMode() &&
                    (this.tool == 12 || this.tool == 17 || this.tool == 20)) {
                if (this.tool == 20) {
                    BitmapUtils.restoreFloodFill(this.owner.bitmap, AppState.document.getCurrentLayer().thumbnail, new Point(this.x, this.y), this.threshold);
                    return;
                }
                BitmapUtils.floodFill(this.owner.bitmap, new Point(this.x, this.y), this.tool == 17 ? 0 : this.color, this.threshold);
                return;
            }


            // Tool 4, and tool 202 with eraseMode 1, remove destination alpha through DST_OUT.
            // Tool 5 uses the chosen blend mode.
            if (this.tool == 4)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (this.tool == 202 && this.eraseMode == 1)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (this.tool == 5) {
                paint.setXfermode(new PorterDuffXfermode(SuperImageViewML.getBlendMode(this.blendMode)));
            }
            // The brush-bitmap route runs outside selection mode for any tool other than 4 and 5.
            // Tools 4 and 5 take it only when a brush, a blend mode or in-selection is set. Every
            // other case falls through to the plain pen code further down.
            if (!AppState.isSelectionMode() && (this.tool != 5 &&
                    this.tool != 4 ||
                    this.brushId != 0 ||
                    this.blendMode != 0 ||
                    this.inSelection)) {
                paint.setAlpha(255 - this.transparency);
                // Both branches replace the passed brushBitmap with a freshly tinted one.
                if (this.tool != 18 && this.tool != 19 || this.brushId != 0) {
                    brushBitmap = BitmapUtils.tintBitmap(this.owner.brushLibrary.getPreviewBitmap(this.brushId, 1), this.color);
                } else {
                    brushBitmap = BitmapUtils.tintBitmap(this.owner.brushLibrary.getPreviewBitmap(1, 1), this.color);
                }
                int brushSize = brushBitmap.getWidth();
                int half = brushSize / 2;

                // Centres the stamp on (x, y) at size pixels wide. E.g. a 64 px brush at size 32
                // is moved by -32 and scaled by 0.5. At size 1 the scale doubles, so the stamp
                // spans 2 px.
                Matrix matrix = new Matrix();
                matrix.postTranslate(-half, -half);
                float scale = this.size / (float) brushSize;
                if (this.size == 1) {
                    scale *= 2;
                }
                matrix.postScale(scale, scale);
                matrix.postTranslate(this.x, this.y);
                // Tool 18 copies the current layer pixels under the stamp, cuts them to the brush
                // shape with DST_IN, and draws them back in place with SRC_OVER.
                if (this.tool == 18) {
                    float[] afloat = new float[]{0, 0, brushSize, brushSize};
                    afloat = BitmapUtils.mapPoints(afloat, matrix, false);
                    // The square's side is the mapped brush width; e.g. a 64 px brush at scale 0.5
                    // gives a side of 32.
                    int side = (int) (afloat[2] - afloat[0]);

                    Bitmap bitmap = BitmapUtils.createBitmapSafe(side, side);
                    Paint paint1 = new Paint();
                    Canvas canvas1 = new Canvas(bitmap);
                    Bitmap thumbnail = AppState.document.getCurrentLayer().thumbnail;
                    Rect rect = new Rect((int) afloat[0], (int) afloat[1], (int) afloat[2], (int) afloat[3]);
                    Rect rect1 = new Rect(0, 0, side, side);

                    canvas1.drawBitmap(thumbnail, rect, rect1, paint1);
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas1.drawBitmap(brushBitmap, new Rect(0, 0, brushSize, brushSize), rect1, paint1);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

                    canvas.drawBitmap(bitmap, rect1, rect, paint);
                    return;
                }

                if (this.tool == 19) {
                    // The source point keeps its offset to the stroke from the previous point
                    if (this.anchor == null) {
                        // cloneSourceMoved starts the offset at the overlay origin. The flag is
                        // cleared below, so only the first sample after it does this.
                        if (this.owner.view.cloneSourceMoved) {
                            this.anchor = new Point(this.owner.view.overlayState.origin);
                        } else {
                            ControlPoint controlpoint;

                            // The previous sample is the one before this in the current stroke,
                            // else the last of the previous stroke. With neither, or when that
                            // sample has no anchor (another tool's), the origin is used.
                            if (this.owner.currentStroke.layers.size() > 1) {
                                ArrayList layers = this.owner.currentStroke.layers;
                                controlpoint = (ControlPoint) layers.get(layers.size() - 2);
                            } else if (this.owner.currentIndex > 0) {
                                ArrayList layers = ((LayerListHolder) this.owner.strokeLayers.get(this.owner.currentIndex - 1)).layers;
                                controlpoint = (ControlPoint) layers.get(layers.size() - 1);
                            } else {
                                controlpoint = null;
                            }
                            // E.g. a previous sample at (100,100) with anchor (40,60) gives an
                            // offset of (-60,-40), so a sample at (110,105) gets the anchor
                            // (50,65). The overlay origin moves along with it.
                            if (controlpoint != null && controlpoint.anchor != null) {
                                Point point = controlpoint.anchor;
                                int dx = point.x - controlpoint.x;
                                int dy = point.y - controlpoint.y;
                                this.anchor = new Point(this.x + dx, this.y + dy);
                                this.owner.view.overlayState.origin = new Point(this.anchor);
                            } else {
                                this.anchor = new Point(this.owner.view.overlayState.origin);
                            }
                        }
                    } else {
                        // On replay the stored anchor is reused and written back into the overlay
                        // origin.
                        this.owner.view.overlayState.origin = new Point(this.anchor);
                    }
                    this.owner.view.cloneSourceMoved = false;
                    if (this.anchor != null) {
                        float[] afloat = new float[]{0, 0, brushSize, brushSize};
                        afloat = BitmapUtils.mapPoints(afloat, matrix, false);
                        // afloat keeps the destination square at the stroke point. After the shift
                        // by anchor minus point, afloat1 gives the source square at the anchor.
                        matrix.postTranslate(this.anchor.x - this.x, this.anchor.y - this.y);
                        float[] afloat1 = new float[]{0, 0, brushSize, brushSize};
                        afloat1 = BitmapUtils.mapPoints(afloat1, matrix, false);
                        int side = (int) (afloat1[2] - afloat1[0]);
                        Bitmap bitmap2 = BitmapUtils.createBitmapSafe(side, side);
                        Paint paint2 = new Paint();
                        Canvas canvas2 = new Canvas(bitmap2);
                        Rect rect = new Rect((int) afloat1[0], (int) afloat1[1], (int) afloat1[2], (int) afloat1[3]);

                        Rect rect1 = new Rect(0, 0, side, side);
                        // The source is the overlay bitmap itself, which is also the target, so
                        // cloning picks up strokes that are already drawn.
                        canvas2.drawBitmap(this.owner.bitmap, rect, rect1, paint2);
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        canvas2.drawBitmap(brushBitmap, new Rect(0, 0, brushSize, brushSize), rect1, paint2);
                        paint.setXfermode(new PorterDuffXfermode(SuperImageViewML.getBlendMode(this.blendMode)));
                        Rect rect2 = new Rect((int) afloat[0], (int) afloat[1], (int) afloat[2], (int) afloat[3]);

                        canvas.drawBitmap(bitmap2, rect1, rect2, paint);
                        return;
                    }
                    return;
                } else {
                    // With in-selection on, tools 4 and 5 first stamp onto a layer-sized bitmap.
                    // That bitmap is cut by the selection mask mapped through the inverse layer
                    // matrix and then drawn with erase or blend.
                    if (this.inSelection && (this.tool == 5 || this.tool == 4)) {
                        Layer layerbase = AppState.document.getCurrentLayer();
                        Bitmap bitmap3 = BitmapUtils.createBitmapSafe(layerbase.thumbnail.getWidth(), layerbase.thumbnail.getHeight());
                        Canvas canvas3 = new Canvas(bitmap3);
                        Paint paint3 = new Paint();
                        canvas3.drawBitmap(brushBitmap, matrix, paint3);
                        Matrix matrix1 = AppState.document.computeMatrix(layerbase);
                        matrix1.invert(matrix1);
                        paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        canvas3.drawBitmap(AppState.selectionMask.bitmap, matrix1, paint3);
                        if (this.tool == 5)
                            paint.setXfermode(new PorterDuffXfermode(SuperImageViewML.getBlendMode(this.blendMode)));
                        canvas.drawBitmap(bitmap3, new Matrix(), paint);
                        return;
                    }

                    canvas.drawBitmap(brushBitmap, matrix, paint);
                    return;
                }


            }

            // Plain pen route in the sample colour. In selection mode the colour's own alpha is
            // kept.
            paint.setColor(this.color);
            if (!AppState.isSelectionMode())
                paint.setAlpha(255 - this.transparency);
            // When the owner holds a previously drawn sample, the gap to it is bridged by a line,
            // and circles at both ends round it off.
            if (this.owner.lastStroke != null) {
                // Anti-aliasing stays off only for brush 0 at size 1, which keeps one-pixel lines
                // hard.
                if (this.brushId != 0 || this.size != 1)
                    antiAlias = true;
                paint.setAntiAlias(antiAlias);
                // Tool 207 draws a 1 dp line whatever the size; with eraseMode 6 it removes pixels
                // along the line instead.
                if (this.tool == 207) {
                    paint.setStrokeWidth(BitmapUtils.dpToPx(1.0F));
                    if (this.eraseMode == 6) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    }
                    canvas.drawLine(this.owner.lastStroke.x, this.owner.lastStroke.y, this.x, this.y, paint);
                } else {
                    paint.setStrokeWidth(this.size);
                    canvas.drawLine(this.owner.lastStroke.x, this.owner.lastStroke.y, this.x, this.y, paint);
                    canvas.drawCircle(this.owner.lastStroke.x, this.owner.lastStroke.y, this.size / 2.0F, paint);
                    canvas.drawCircle(this.x, this.y, this.size / 2.0F, paint);
                }
            } else if (this.tool != 207) {
                // With no previous sample, size 1 draws a single hard point and larger sizes draw
                // a filled circle; tool 207 draws nothing.
                if (this.size == 1) {
                    paint.setAntiAlias(false);
                    canvas.drawPoint(this.x, this.y, paint);
                } else {
                    paint.setAntiAlias(true);
                    canvas.drawCircle(this.x, this.y, this.size / 2.0F, paint);
                }
            }
        } catch (Exception e4) {
        }
    }
}
