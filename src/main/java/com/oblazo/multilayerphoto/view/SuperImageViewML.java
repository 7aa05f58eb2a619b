/*
 * A custom Android View that composites every document layer into an off-screen bitmap and paints
 * it, through viewMatrix, over a checker pattern with a darkened margin. It then draws the
 * overlays of whichever tool is active: frames, selection masks, corner handles, mesh grids, a
 * brush cursor and a magnifier lens. Touch input is routed by AppState mode to handlers that
 * convert view pixels into image or layer pixels and edit shared state in place: the params
 * bounds, shape JSON in layer data, perspective corners, grid points or the brush overlay.
 * onSizeChanged must run first, because it sets the view size and viewMatrix and creates the
 * gesture detectors that onTouchEvent uses. Fields such as activeHandle, lastX and lastY carry a
 * drag from its down event to its move and up events, and overlayBitmap carries previews from
 * drawing code to the next frame.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerParams;
import app.packs.BitmapUtils;
import app.packs.CollageLayout;
import app.packs.ColorFilters;
import app.packs.JsonWrapper;
import app.packs.LayerRenderer;
import app.packs.RotationGestureDetector;
import app.packs.Shape;
import app.packs.TextStyle;
import app.packs.ViewUtils;

import java.util.ArrayList;

public class SuperImageViewML extends View {

    /**
     * The three static arrays share indexes: blendModeNames[i] and blendModeIcons[i] describe
     * blendModes[i], so an entry added to one needs a matching entry at the same position in the
     * other two.
     */
    public static PorterDuff.Mode[] blendModes = new PorterDuff.Mode[]{
            PorterDuff.Mode.SRC_OVER,
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.SCREEN,
            PorterDuff.Mode.OVERLAY
    };
    public static String[] blendModeNames = new String[]{"Source Over (Normal)", "Darken", "Lighten", "Screen", "Overlay",};

    public static Integer[] blendModeIcons = new Integer[]{R.drawable.blendmode_src_over, R.drawable.blendmode_darken, R.drawable.blendmode_lighten, R.drawable.blendmode_screen, R.drawable.blendmode_overlay,};

    /**
     * Plain array lookup with no range check; an index outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PorterDuff.Mode getBlendMode(int index) {
        return blendModes[index];
    }

    Context context;
    /**
     * Maps background-image pixels to view pixels; its inverse turns touches back into image
     * coordinates, and every overlay is drawn through it or through a layer matrix followed by it.
     */
    Matrix viewMatrix;
    /**
     * The scale chosen by the last fitImage call, that is, the factor that fits the image into 90%
     * of the view.
     */
    float fitScale;
    /**
     * Set in onSizeChanged; until then both are 0, so fitImage computes a zero scale.
     */
    int viewWidth, viewHeight;

    /**
     * Created in onSizeChanged, so touch handling before the first layout finds them null;
     * onTouchEvent feeds them only in its fallback branch for non-brush tools.
     */
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    RotationGestureDetector rotationDetector;

    /**
     * Holds the in-progress brush bitmap, stroke list, clone origin and last stroke point;
     * resetOverlay creates it and releaseOverlayState clears it, and paint-mode drawing reads its
     * bitmap in place of the active layer.
     */
    OverlayState overlayState;
    /**
     * Preview bitmap shared across frames: several drawLayers branches write it (perspective and
     * mesh previews, mode 23 and the 206 and 210 selection overlays), and overlayMode 1 or 2 draws
     * it over or instead of the active layer.
     */
    Bitmap overlayBitmap;
    /**
     * Created lazily on the first drawLayers call from the background thumbnail at that time, and
     * kept afterwards.
     */
    LayerRenderer layerRenderer;

    /**
     * When true, every touch skips the tool handlers and goes to the generic down/move/up and
     * gesture branch.
     */
    public boolean touchDisabled = false;
    /**
     * One-shot flag: drawLayers draws the brush cursor once and then sets it back to false, so
     * callers must set it again for each frame that should show it.
     */
    public boolean drawBrushCursor = false;
    /**
     * While true, handleBrushTouch moves overlayState.origin with the finger instead of painting;
     * it is cleared on release.
     */
    public boolean draggingHandle = false;
    boolean cloneSourceMoved = false;
    /**
     * Set outside this listing; onTouchReleased pushes a layer-placement history step once and
     * clears it.
     */
    boolean layerPlacing = false;
    // Last pinch focus in view pixels (ImageScaleListener pans by its movement).
    float pivotX, pivotY;
    int overlayMode = 0; //0: no overlay, 1: draw overlay over the layer, 2: draw overlay instead of the layer

    /**
     * Decoded once in the constructor and stretched over the image area in view mode.
     */
    Bitmap backgroundPattern;

    /**
     * Stores the context and decodes the background pattern; viewMatrix and the detectors stay
     * null until onSizeChanged.
     */
    public SuperImageViewML(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        backgroundPattern = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_pattern_128);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * When non-null, onDraw draws this bitmap alone through viewMatrix and skips compositing and
     * overlays, and fitImage fits to its size instead of the background thumbnail.
     */
    Bitmap cachedBitmap;

    /**
     * Composites all layers in background-image coordinates into a new bitmap. With viewMode false
     * it returns that bitmap with no pattern or overlays; with viewMode true it draws it plus
     * every overlay onto canvas and returns null. Any Exception or Error returns null.
     */
    public Bitmap drawLayers(boolean viewMode, Canvas canvas) {
        try {
            // A missing background layer or thumbnail returns null before anything is drawn, which
            // leaves the canvas empty for this frame.
            Layer bg = AppState.document.getBackgroundLayer();
            if (bg == null) return null;
            Bitmap bgBitmap = bg.thumbnail;
            if (bgBitmap == null) return null;

            // The result is the size of the background thumbnail; every layer is placed into it
            // with its own matrix, and viewMatrix is applied only when the result is blitted to
            // the view.
            Bitmap resultImg = BitmapUtils.createBitmapSafe(bgBitmap.getWidth(), bg.thumbnail.getHeight());
            Canvas resultCanvas = new Canvas(resultImg);

            // Only the first call builds the renderer, using the background bitmap of that moment.
            if (layerRenderer == null) {
                layerRenderer = new LayerRenderer(context, bgBitmap);
            }

            // The current tool's params; its type selects which live preview replaces the stored
            // look of the active layer below.
            LayerParams pa = AppState.getParams();
            Paint paint = new Paint();
            paint.setFilterBitmap(AppState.filterBitmap);

            bg = AppState.document.getBackgroundLayer();
            int bgw = bg.thumbnail.getWidth();
            int bgh = bg.thumbnail.getHeight();
            // Width over height of the image, used to crop the pattern's source rect so the
            // stretched tiles keep square cells.
            float ratio = (float) bgw / (float) bgh;
            //draw background pattern
            int backgroundPatternWidth = backgroundPattern.getWidth();
            int backgroundPatternHeight = backgroundPattern.getHeight();

            // For a portrait image the pattern width is cut: ratio 0.5 with a 128 px pattern gives
            // a 64x128 source, stretched over the 1:2 image area.
            if (!(ratio >= 1)) {
                backgroundPatternWidth = (int) ((float) backgroundPatternWidth * ratio);
            }
            // For a landscape or square image the height is cut: a 400x200 image gives ratio 2, so
            // a 128 px pattern yields a 128x64 source rect.
            if (ratio >= 1) {
                backgroundPatternHeight = (int) ((float) backgroundPatternHeight / ratio);
            }
            // Image corners mapped to view pixels; fa becomes the destination rect of the pattern.
            float[] fa = new float[]{0, 0, bgw, bgh};
            fa = BitmapUtils.mapPoints(fa, viewMatrix, false);

            // Receives a copy of the active layer's matrix in the loop; the mode 7, 16, 19 and 21
            // overlays and the mode 23 inverse mapping use it later, and it stays null when no
            // layer matches the current id.
            Matrix mLayer = null;

            // Layers are drawn from the last index down to 0, so index 0 is painted last and ends
            // up on top.
            for (int i = AppState.document.getLayerCount() - 1; i >= 0; i--) {
                paint = new Paint();
                paint.setFilterBitmap(AppState.filterBitmap);
                Layer p = AppState.document.getLayer(i);

                Bitmap layerBitmap = p.thumbnail;
                // The active layer is matched by id, not by index.
                boolean isActiveLayer = p.layerId == AppState.document.getCurrentLayerId();

                // Layer id 0 is the background and is drawn with the identity matrix; other layers
                // use the document's matrix for their index, mapping layer pixels into background
                // pixels.
                boolean isBg = p.layerId == 0;
                Matrix mL = new Matrix();
                if (!isBg) mL.postConcat(AppState.document.getLayerMatrix(i));
                if (isActiveLayer) mLayer = new Matrix(mL);


                boolean isVisible = p.visible;
                // While params type is 2, the active layer shows the live transparency slider
                // value instead of its stored value.
                int transparency;
                if (isActiveLayer && pa.getType() == 2)
                    transparency = pa.getInt("transparency");
                else
                    transparency = p.transparency;
                // Alpha is the inverse of transparency: a transparency of 64 gives alpha 191, and
                // 255 makes the layer invisible.
                paint.setAlpha(255 - transparency);
                // In paint mode the active layer shows the overlay bitmap being painted instead of
                // its thumbnail, so strokes appear before they are committed.
                if (isActiveLayer && AppState.isPaintMode()) {
                    layerBitmap = overlayState.bitmap;
                }
                // For params type 8, text and style come from a scratch Layer filled from the
                // params, so text edits are previewed before they are applied to the layer.
                if (p.type == 2) { //text layer
                    String text;
                    TextStyle textStyle;
                    if (pa.getInt("type") == 8 && isActiveLayer) {
                        Layer previewLayer = new Layer();
                        previewLayer.applyParams(pa);
                        text = previewLayer.text;
                        textStyle = previewLayer.textStyle;
                    } else {
                        text = p.text;
                        textStyle = p.textStyle;
                    }
                    //paint text
                    if (p.visible) {
                        // The view's layer type is set to software just for the text call and then
                        // set to hardware, whatever it was before.
                        setLayerType(LAYER_TYPE_SOFTWARE, null);
                        layerRenderer.drawText(text, textStyle, transparency, resultCanvas, mL, isActiveLayer && viewMode, p.getBlendModeValue(), LayerOps.getClipPath(p));
                        setLayerType(LAYER_TYPE_HARDWARE, null);
                    }
                } else if (p.type == 3) { //shape layer
                    // The shape is parsed from the layer's JSON each frame; the same object also
                    // serves the edit handles below.
                    Shape shape = new Shape(p.data);
                    if (p.visible) {
                        shape.draw(resultCanvas, mL, transparency, p.getBlendModeValue(), bgw, bgh, LayerOps.getClipPath(p));
                    }
                    // Edit handles are drawn only in view mode, for the active shape layer, while
                    // params type is 13; current_subaction 2 shows the gradient line and 1 shows
                    // box corners and free-shape points.
                    if (viewMode && isActiveLayer) {
                        if (pa.getType() == 13) {
                            boolean drawGradientLine = pa.getInt("current_subaction") == 2; //draw line if current step is setting fill mode
                            if (drawGradientLine && shape.getString("fill_mode").equals("gradient")) {
                                drawGradientLine(resultCanvas, mL, shape);
                            }
                            boolean drawFillableRect = pa.getInt("current_subaction") == 1;
                            if (drawFillableRect) {
                                // The handle size is divided by the view scale so stamps keep
                                // about the same size on screen: at view scale 0.5 it is 40 image
                                // pixels, at scale 2 it is 10.
                                float handle = Math.round(20 / getMatrixScale(viewMatrix));
                                if (shape.isFillable()) {
                                    // The shape's double bounds are truncated to ints; the four
                                    // stamps below sit on the corners that onActionDown tests as
                                    // handles 1 to 4.
                                    Rect rect = new Rect((int) shape.getDouble("left"), (int) shape.getDouble("top"), (int) shape.getDouble("right"), (int) shape.getDouble("bottom"));
                                    Paint rectPaint = new Paint();
                                    rectPaint.setColor(0xc0ffffff);//semi-transparent white
                                    rectPaint.setStyle(Paint.Style.STROKE);
                                    rectPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                                    BitmapUtils.drawTransformedRect(resultCanvas, rect, mL, rectPaint);
                                    //draw corner handles
                                    Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);

                                    BitmapUtils.drawStamp(resultCanvas, handleImage, rect.left, rect.top, mL, handle);
                                    BitmapUtils.drawStamp(resultCanvas, handleImage, rect.left, rect.bottom, mL, handle);
                                    BitmapUtils.drawStamp(resultCanvas, handleImage, rect.right, rect.top, mL, handle);
                                    BitmapUtils.drawStamp(resultCanvas, handleImage, rect.right, rect.bottom, mL, handle);
                                }
                                if (shape.getType().equals(Shape.freeShape)) {
                                    //draw point handles
                                    Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                                    Bitmap handleImageDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round_dot);
                                    // The point at selected_point gets the dotted icon, marking
                                    // where add_point inserts next and which point move or delete
                                    // last used.
                                    int selectedPointIndex = shape.getInt("selected_point");

                                    for (int k = 0; k < shape.points.size(); k++) {
                                        Bitmap stamp = k == selectedPointIndex ? handleImageDot : handleImage;
                                        BitmapUtils.drawStamp(resultCanvas, stamp, (int) ((PointF) shape.points.get(k)).x, (int) ((PointF) shape.points.get(k)).y, mL, handle);
                                    }
                                }
                            }
                        }
                    }
                } else if (p.type == 4) {// path layer
                    // Path layers render their JSON data as SVG with the layer's blend mode; save
                    // and restore happen only when a clip path exists, so the pair stays balanced.
                    if (p.visible) {
                        Paint pathPaint = new Paint(paint);
                        pathPaint.setXfermode(new PorterDuffXfermode(p.getBlendModeValue())); //blend mode

                        Path clipPath = LayerOps.getClipPath(p);
                        if (clipPath != null) {
                            resultCanvas.save();
                            resultCanvas.clipPath(clipPath);
                        }
                        BitmapUtils.drawSvg(p.data, resultCanvas, mL, pathPaint);
                        if (clipPath != null)
                            resultCanvas.restore();
                    }
                } else if (isActiveLayer && pa.getType() == 7) {
                    Paint paint2 = new Paint();
                    paint2.setFilterBitmap(AppState.filterBitmap);
                    paint2.setColor(0xff00c0ff);
                    Rect rect = pa.getBounds();
                    // Bounds are treated as inclusive, so right and bottom are widened by one to
                    // include the last column and row; the outline code below does the same.
                    rect.right++;
                    rect.bottom++;
                    Bitmap resultImg2 = BitmapUtils.createBitmapSafe(layerBitmap.getWidth(), layerBitmap.getHeight());
                    // If the scratch bitmap cannot be allocated, the layer is drawn once without
                    // the dimming.
                    if (resultImg2 == null) {
                        resultCanvas.drawBitmap(layerBitmap, mL, paint2);
                    } else {
                        Canvas canvasST = new Canvas(resultImg2);
                        paint2.setAlpha(64);
                        canvasST.drawBitmap(layerBitmap, new Matrix(), paint2);
                        paint2.setAlpha(255);
                        canvasST.drawBitmap(layerBitmap, rect, rect, paint2);
                        resultCanvas.drawBitmap(resultImg2, mL, paint2);
                    }
                } else if (isActiveLayer && pa.getType() == 16 && pa.getInt("current_subaction") == 2) {
                    Paint paint2 = new Paint();
                    paint2.setFilterBitmap(AppState.filterBitmap);

                    // The layer is warped to the quad in perspectiveCorners and the result is kept
                    // in overlayBitmap; a null warp falls back to the unwarped layer.
                    overlayBitmap = BitmapUtils.warpToQuad(layerBitmap, ((MainEditScreen) AppState.getActivity()).perspectiveCorners);
                    if (overlayBitmap == null) {
                        resultCanvas.drawBitmap(layerBitmap, mL, paint2);
                    } else {
                        resultCanvas.drawBitmap(overlayBitmap, mL, paint2);
                    }
                } else if (isActiveLayer && pa.getType() == 21) {
                    Paint paint2 = new Paint();
                    paint2.setFilterBitmap(AppState.filterBitmap);
                    // The mesh warp uses the activity's gridPoints, which handleDragAt edits in
                    // place, so each frame previews the current grid.
                    Bitmap warped = BitmapUtils.warpWithMesh(layerBitmap, ((MainEditScreen) AppState.getActivity()).gridPoints);
                    overlayBitmap = warped;//temporarily store the preview into the overlay
                    layerBitmap = warped == null ? layerBitmap : warped; //mesh distort preview
                    resultCanvas.drawBitmap(layerBitmap, mL, paint2);
                } else if (isActiveLayer && pa.getType() == 23) {
                    // Two renders of the layer with the selection mask: the one passed true
                    // becomes the base in overlayBitmap, and the one passed false is stretched on
                    // top of it below.
                    overlayBitmap = LayerOps.renderLayerOver(p, true, AppState.selectionMask.bitmap);
                    Bitmap unmaskedImg = LayerOps.renderLayerOver(p, false, AppState.selectionMask.bitmap);

                    Rect fromRect = ((MainEditScreen) AppState.getActivity()).fromRect;
                    Rect toRect = pa.getBounds();

                    //convert both rects into layer coordinates
                    Matrix mLayerInverse = new Matrix();
                    // fromRect and the current bounds are mapped through the inverse of the active
                    // layer's matrix, so the stretch is computed in layer pixels; mLayer is set by
                    // this point because this branch runs only for the active layer.
                    mLayer.invert(mLayerInverse);

                    RectF fromRectF = new RectF(fromRect);
                    RectF toRectF = new RectF(toRect);
                    mLayerInverse.mapRect(fromRectF);
                    mLayerInverse.mapRect(toRectF);
                    Matrix mStretch = new Matrix();

                    // FILL scales each axis on its own: a 100x50 source and a 200x50 target give
                    // scale 2 in x and 1 in y.
                    mStretch.setRectToRect(fromRectF, toRectF, Matrix.ScaleToFit.FILL);

                    Canvas overlayCanvas = new Canvas(overlayBitmap);
                    Paint paint2 = new Paint();
                    paint2.setFilterBitmap(AppState.filterBitmap);
                    // Drawing onto overlayBitmap changes the cached preview itself, which is then
                    // placed with the layer matrix like any other layer.
                    overlayCanvas.drawBitmap(unmaskedImg, mStretch, paint2);

                    resultCanvas.drawBitmap(overlayBitmap, mL, paint2);
                } else {
                    if (isActiveLayer) {
                        // overlayMode 2 draws overlayBitmap in place of the layer; mode 1 is
                        // handled after the layer is drawn.
                        if (overlayMode == 2) {
                            layerBitmap = overlayBitmap;
                        }
                    }
                    paint.setXfermode(new PorterDuffXfermode(p.getBlendModeValue()));
                    // Params type 3 previews color adjustments, clipped to the layer's clip path;
                    // apply_to picks whole layer (0), inside selection (1) or outside selection
                    // (2).
                    if (isActiveLayer && pa.getType() == 3) {
                        Path clipPath = LayerOps.getClipPath(p);
                        if (clipPath != null) {
                            resultCanvas.save();
                            resultCanvas.clipPath(clipPath);
                        }

                        int applyTo = pa.getInt("apply_to");
                        switch (applyTo) {
                            case 0:
                                // Sliders are stored with an offset and recentred here: a stored
                                // brightness of 100 gives 0 (no change), hue 180 gives 0, and red
                                // 256 gives 0.
                                paint.setColorFilter(ColorFilters.adjustmentFilter(
                                        pa.getInt("brightness") - 100,
                                        pa.getInt("contrast") - 100,
                                        pa.getInt("saturation") - 100,
                                        pa.getInt("temperature") - 100,
                                        pa.getInt("hue") - 180,
                                        pa.getInt("red") - 256,
                                        pa.getInt("green") - 256,
                                        pa.getInt("blue") - 256
                                ));
                                resultCanvas.drawBitmap(layerBitmap, mL, paint); //draw current layer
                                break;
                            // Modes 1 and 2 take the layer's pixels inside the selection (1) or
                            // outside it (2), filter that render in place, and then put the
                            // unfiltered layer under it with DST_OVER. Original pixels therefore
                            // show only where the filtered render is transparent.
                            case 1:
                            case 2:
                                // For modes 1 and 2, inverse selects the part outside the
                                // selection.
                                boolean inverse = applyTo == 2;
                                Bitmap previewImg = LayerOps.renderLayer(p, inverse);
                                Paint filterPaint = new Paint();
                                filterPaint.setColorFilter(ColorFilters.adjustmentFilter(
                                        pa.getInt("brightness") - 100,
                                        pa.getInt("contrast") - 100,
                                        pa.getInt("saturation") - 100,
                                        pa.getInt("temperature") - 100,
                                        pa.getInt("hue") - 180,
                                        pa.getInt("red") - 256,
                                        pa.getInt("green") - 256,
                                        pa.getInt("blue") - 256
                                ));
                                // Same bitmap as source and target, so the filter is applied in
                                // place on the rendered part.
                                BitmapUtils.drawScaledWithPaint(previewImg, previewImg, filterPaint);
                                // If clearing the filter throws, drawLayers returns null and
                                // nothing more is drawn this frame.
                                try {
                                    filterPaint.setColorFilter(null);
                                } catch (Exception | Error e) {
                                    return null;
                                }
                                // DST_OVER draws the unfiltered layer only where previewImg is
                                // still transparent.
                                filterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                                BitmapUtils.drawScaledWithPaint(layerBitmap, previewImg, filterPaint);
                                resultCanvas.drawBitmap(previewImg, mL, paint);
                                break;
                        }
                        // Restores the clip saved above, keeping save and restore paired.
                        if (clipPath != null)
                            resultCanvas.restore();
                    } else if (isActiveLayer && (pa.getType() == 10 || pa.getType() == 16) && overlayBitmap != null) {
                        resultCanvas.drawBitmap(overlayBitmap, mL, paint);
                    } else {

                        // During params types 6, 9, 2 and 14 and in paint mode, the active layer
                        // is drawn even when hidden, so the edit stays visible.
                        int keepActiveVisible = pa.getType() == 6
                                || pa.getType() == 9
                                || pa.getType() == 2
                                || AppState.isPaintMode()
                                || pa.getType() == 14
                                ? 1 : 0;

                        if (isVisible || (isActiveLayer && keepActiveVisible == 1)) {
                            paint.setXfermode(new PorterDuffXfermode(p.getBlendModeValue())); //blend mode
                            Path clipPath = LayerOps.getClipPath(p);
                            if (clipPath != null) {
                                resultCanvas.save();
                                resultCanvas.clipPath(clipPath);
                            }

                            resultCanvas.drawBitmap(layerBitmap, mL, paint); //finally draw layer after transformations
                            if (clipPath != null)
                                resultCanvas.restore();
                            // Resets the blend mode so later drawing on this paint composes
                            // normally.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); //reset paint mode
                        }

                        // Params type 14 previews a gradient from the params over the active
                        // layer, with its transparency and blend mode, then draws its guide line
                        // and end handles.
                        if (isActiveLayer && pa.getType() == 14) {
                            Shape shape = new Shape(pa.getString("gradient"));
                            shape.draw(resultCanvas, mL, transparency, p.getBlendModeValue(), bgw, bgh, null);
                            //draw gradient line
                            drawGradientLine(resultCanvas, mL, shape);
                        }

                    }
                    if (isActiveLayer) {
                        // overlayMode 1 stacks overlayBitmap over the layer using the same layer
                        // matrix.
                        if (overlayMode == 1) {
                            resultCanvas.drawBitmap(overlayBitmap, mL, paint);
                        }
                    }
                    // The blend mode and filter are reset again because paint may have been given
                    // a color filter by the type 3 branch.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    paint.setColorFilter(null);
                }
            }
            // Export path: the caller gets the composite without the pattern, margin or tool
            // overlays.
            if (!viewMode) {
                return resultImg;
            }
            // After the loop, paint is the last layer's Paint, so its alpha is set back to opaque
            // before it is reused for the view.
            paint.setAlpha(255);
            // Pattern first, then the composite over it, so transparent parts of the image show
            // the pattern.
            canvas.drawBitmap(backgroundPattern, //draw background pattern
                    new Rect(0, 0, backgroundPatternWidth, backgroundPatternHeight), //src rect
                    new RectF(fa[0], fa[1], fa[2], fa[3]), //dst rect
                    paint
            );
            //finally, draw layers over 'pasteboard'
            canvas.drawBitmap(resultImg, viewMatrix, paint);
            paint.setColorFilter(null);
            //darken the area around the image
            bg = AppState.document.getBackgroundLayer();
            paint.setColor(0xf0202020);
            bgw = bg.thumbnail.getWidth();
            bgh = bg.thumbnail.getHeight();
            fa = new float[]{0, 0, bgw, bgh};
            fa = BitmapUtils.mapPoints(fa, viewMatrix, false);
            canvas.drawRect(0, 0, viewWidth, fa[1], paint);    //top
            canvas.drawRect(0, fa[3], viewWidth, viewHeight, paint); //bottom
            canvas.drawRect(0, fa[1], fa[0], fa[3], paint); //left
            canvas.drawRect(fa[2], fa[1], viewWidth, fa[3], paint); //right

            paint.setColorFilter(null);
            if (AppState.drawFrameOnCurrentLayer) { //draw dashed border of the active layer

                int activeLayerIndex = AppState.document.getCurrentLayerIndex();
                Layer p = AppState.document.getLayer(activeLayerIndex);
                // The dashed frame appears only for layers of type 1 and not in mode 22; the layer
                // matrix is applied before viewMatrix, so the frame follows the layer's rotation
                // and scale.
                if (p.type == 1 && AppState.getMode() != 22) {

                    Matrix mG2 = new Matrix();
                    if (p.layerId > 0) mG2.postConcat(AppState.document.getLayerMatrix(activeLayerIndex));
                    mG2.postConcat(viewMatrix);

                    paint.setColor(0xffffffff);
                    bgw = p.thumbnail.getWidth();
                    bgh = p.thumbnail.getHeight();
                    paint.setStyle(Paint.Style.STROKE);
                    // One dp stroke with a 2 px dash pattern.
                    paint.setStrokeWidth(BitmapUtils.dpToPx(1));
                    paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
                    BitmapUtils.drawTransformedRect(canvas, new Rect(0, 0, bgw, bgh), mG2, paint);
                }
            }
            if (AppState.isSelectionMode()) {
                // For type 210 overlayBitmap is rebuilt every frame as a red rect on a
                // background-sized bitmap, so it always matches the current bounds.
                if (pa.getType() == 210) {
                    Rect rect = pa.getBounds();
                    overlayBitmap = BitmapUtils.createBitmapSafe(bgBitmap.getWidth(), bgBitmap.getHeight());
                    Paint p2 = new Paint();
                    p2.setColor(0xffff0000);
                    p2.setStyle(Paint.Style.FILL);
                    Canvas bCanvas = new Canvas(overlayBitmap);
                    bCanvas.drawRect(rect, p2);
                }

                // The default overlay is the selection mask; brush types 202, 207 and 204 show the
                // live overlayState bitmap, and types 203, 205, 208, 209 and 210 show
                // overlayBitmap, which may be null and is then skipped.
                Bitmap overlay = AppState.selectionMask.bitmap;
                if (pa.getType() == 202
                        || pa.getType() == 207
                        || pa.getType() == 204) {
                    overlay = overlayState.bitmap;
                }
                if (pa.getType() == 203
                        || pa.getType() == 205
                        || pa.getType() == 208
                        || pa.getType() == 209
                        || pa.getType() == 210
                ) {
                    overlay = overlayBitmap;
                }

                // Type 206 renders the params gradient into a fresh full-size bitmap each frame
                // and keeps it in overlayBitmap.
                if (pa.getType() == 206) {
                    overlay = BitmapUtils.createBitmapSafe(bgBitmap.getWidth(), bgBitmap.getHeight());
                    overlayBitmap = overlay;
                    Canvas c2 = new Canvas(overlayBitmap);
                    Shape shape = new Shape(pa.getString("gradient"));
                    shape.draw(c2, new Matrix(), 0, PorterDuff.Mode.SRC_OVER, bgw, bgh, null);
                }
                Matrix m2 = new Matrix();
                // Only viewMatrix is applied, because selection bitmaps live in background
                // coordinates, not in layer coordinates.
                m2.postConcat(viewMatrix);

                // Selection overlays are drawn at half alpha, tinted by a color matrix when
                // greenSelection is set.
                paint.setAlpha(128);
                if (AppState.greenSelection) {
                    float[] matrix = ColorFilters.greenTint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                }
                if (overlay != null) {
                    canvas.drawBitmap(overlay, m2, paint);
                }
                if (pa.getType() == 206) {
                    Shape shape = new Shape(pa.getString("gradient"));
                    drawGradientLine(canvas, m2, shape);
                }
                paint.setColor(0xffff0000);
                // A thin red frame marks the extent of the selection mask bitmap.
                int bW = AppState.selectionMask.bitmap.getWidth();
                int bH = AppState.selectionMask.bitmap.getHeight();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(BitmapUtils.dpToPx(0.5f));
                BitmapUtils.drawTransformedRect(canvas, new Rect(0, 0, bW, bH), m2, paint);

                // The handles mark the four corners and the center, matching handles 1 to 4 and 0
                // in handleRectResize; the size is a fixed 20 here, not divided by the view scale.
                if (pa.getType() == 210) {
                    Rect rect = pa.getBounds();
                    rect.bottom++;
                    rect.right++;
                    //draw corner handles
                    float handle = 20;
                    Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                    BitmapUtils.drawStamp(canvas, handleImage, rect.left, rect.top, m2, handle);
                    BitmapUtils.drawStamp(canvas, handleImage, rect.left, rect.bottom, m2, handle);
                    BitmapUtils.drawStamp(canvas, handleImage, rect.right, rect.top, m2, handle);
                    BitmapUtils.drawStamp(canvas, handleImage, rect.right, rect.bottom, m2, handle);
                    BitmapUtils.drawStamp(canvas, handleImage, (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2, m2, handle);
                }
            }
            // Outline and handles for the rect edited by handleRectTouch, in layer pixels: the
            // layer matrix is applied first and viewMatrix after it.
            if (pa.getType() == 7) { //draw selection outline

                Matrix mG2 = new Matrix(mLayer);
                mG2.postConcat(viewMatrix);

                Rect rect = pa.getBounds();
                rect.bottom++;
                rect.right++;
                Paint rectPaint = new Paint();
                rectPaint.setFilterBitmap(AppState.filterBitmap);
                rectPaint.setColor(0xff00c0ff);
                rectPaint.setStrokeWidth(BitmapUtils.dpToPx(1));
                rectPaint.setStyle(Paint.Style.STROKE);
                BitmapUtils.drawTransformedRect(canvas, rect, mG2, rectPaint);
                //draw corner handles
                float handle = 20;

                Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                // Corners in the order LT, LB, RT, RB, then the center; handleRectTouch numbers
                // them 1, 3, 2, 4 and 0.
                BitmapUtils.drawStamp(canvas, handleImage, rect.left, rect.top, mG2, handle);
                BitmapUtils.drawStamp(canvas, handleImage, rect.left, rect.bottom, mG2, handle);
                BitmapUtils.drawStamp(canvas, handleImage, rect.right, rect.top, mG2, handle);
                BitmapUtils.drawStamp(canvas, handleImage, rect.right, rect.bottom, mG2, handle);
                BitmapUtils.drawStamp(canvas, handleImage, (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2, mG2, handle);
            }

            // The clone-source marker is drawn at overlayState.origin in layer pixels, at stamp
            // size 40.
            if (pa.getType() == 19 && overlayState.origin != null) {
                Matrix mG2 = new Matrix(mLayer);
                mG2.postConcat(viewMatrix);
                Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_axis);
                Point origin = overlayState.origin;
                BitmapUtils.drawStamp(canvas, handleImage, origin.x, origin.y, mG2, 40);
            }

            if (pa.getType() == 16 && pa.getInt("current_subaction") == 2) {
                //draw quad corner handles
                Matrix mG2 = new Matrix(mLayer);
                mG2.postConcat(viewMatrix);
                Paint paint2 = new Paint();
                paint2.setFilterBitmap(AppState.filterBitmap);

                Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                // Pairs are read as LT, RT, RB, LB, the same layout handleQuadTouch edits.
                float[] borderPoint = ((MainEditScreen) AppState.getActivity()).perspectiveCorners;
                BitmapUtils.drawStamp(canvas, handleImage, (int) borderPoint[0], (int) borderPoint[1], mG2, 20);
                BitmapUtils.drawStamp(canvas, handleImage, (int) borderPoint[2], (int) borderPoint[3], mG2, 20);
                BitmapUtils.drawStamp(canvas, handleImage, (int) borderPoint[4], (int) borderPoint[5], mG2, 20);
                BitmapUtils.drawStamp(canvas, handleImage, (int) borderPoint[6], (int) borderPoint[7], mG2, 20);
            }

            if (pa.getType() == 21) {
                float[] gridPoints = ((MainEditScreen) AppState.getActivity()).gridPoints;
                // The grid is square: 50 floats are 25 points, so 5 per side, and integer division
                // makes the handle size 80 / 5 = 16 (80 / 3 gives 26).
                int elemCount = (int) Math.sqrt(gridPoints.length / 2);
                Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                float handleSize = 80 / elemCount;
                // Mode 21 grid points are in layer pixels, so the layer matrix is passed; mode 23
                // below passes the identity because its points are in background pixels.
                BitmapUtils.drawMeshGrid(canvas, mLayer, viewMatrix, gridPoints, handleImage, handleSize);
            }

            if (pa.getType() == 23) {
                float[] gridPoints = ((MainEditScreen) AppState.getActivity()).gridPoints;
                int elemCount = (int) Math.sqrt(gridPoints.length / 2);
                Bitmap handleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round);
                float handleSize = 80 / elemCount;
                BitmapUtils.drawMeshGrid(canvas, new Matrix(), viewMatrix, gridPoints, handleImage, handleSize);
            }

            if (pa.getType() == 22) {
                Layer p = AppState.document.getBackgroundLayer();
                int bW = p.thumbnail.getWidth();
                int bH = p.thumbnail.getHeight();
                // The collage overlay is recomputed from the params every frame and drawn over the
                // image at alpha 192.
                CollageLayout collageLayout = new CollageLayout(bW, bH,
                        AppState.getParams().getInt("template_id"),
                        AppState.getParams().getInt("rows"),
                        AppState.getParams().getInt("cols"));
                Paint bPaint = new Paint();
                bPaint.setAlpha(192);
                Bitmap bImg = collageLayout.renderColored(
                        AppState.getParams().getInt("border"),
                        AppState.getParams().getInt("spacing"));
                canvas.drawBitmap(bImg, viewMatrix, bPaint);
            }

            if (drawBrushCursor) { //live cursor
                Paint paint2 = new Paint();
                paint2.setFilterBitmap(AppState.filterBitmap);
                paint2.setAntiAlias(true);
                Matrix mCursor = new Matrix();

                // In selection mode the cursor is a circle at the view center of radius brush size
                // times view scale over 2, drawn black one pixel offset and then white, so it
                // shows on light and dark images.
                if (AppState.isSelectionMode()) {
                    float radius = pa.getInt("selection_brush_size") * getMatrixScale(viewMatrix) / 2;
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setStrokeWidth(3);
                    paint2.setColor(0xff000000);
                    canvas.drawCircle(viewWidth / 2 + 1, viewHeight / 2 + 1, radius, paint2);
                    paint2.setColor(0xffffffff);
                    canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint2);
                } else {
                    Layer layer = AppState.document.getCurrentLayer();
                    // The layer scale times the view scale turns layer pixels into view pixels for
                    // the brush preview.
                    float layerViewScale = getMatrixScale(AppState.document.computeMatrix(layer))
                            * getMatrixScale(viewMatrix);
                    paint2.setAlpha(255 - pa.getInt("brush_transparency"));
                    Bitmap brush = BitmapUtils.tintBitmap(
                            overlayState.brushLibrary.getPreviewBitmap(pa.getInt("brush_type"), 1),
                            pa.getInt("brush_color"));
                    mCursor.postTranslate(-brush.getWidth() / 2, -brush.getWidth() / 2);
                    // The preview is scaled so its width equals brush_size in view pixels: brush
                    // size 40, preview width 100 and combined scale 2 give 0.8, so it is drawn 80
                    // px wide; size 1 with a brush type above 0 is doubled.
                    float scale = (float) pa.getInt("brush_size") / brush.getWidth() * layerViewScale;
                    if (pa.getInt("brush_type") > 0 && pa.getInt("brush_size") == 1) {
                        scale *= 2;
                    }
                    mCursor.postScale(scale, scale);
                    mCursor.postTranslate(viewWidth / 2, viewHeight / 2);
                    // The frame is drawn onto the tinted bitmap, so the cursor shows a faint
                    // square around the brush shape.
                    Canvas bCanvas = new Canvas(brush);
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(2);
                    p.setColor(0x7f000000);
                    bCanvas.drawRect(0, 0, brush.getWidth() - 1, brush.getHeight() - 1, p);
                    canvas.drawBitmap(brush, mCursor, paint2);
                }

                // Cleared here, so the cursor appears only on the frame after it was requested.
                drawBrushCursor = false;
            }
            // With the offset cursor on, the cursor is drawn where the stroke is placed, not under
            // the finger.
            if (AppState.supportsOffsetCursor() && AppState.offsetCursor && overlayState != null) { //live cursor
                drawCenterHandle(canvas);
            }
            // The grid goes over the image and overlays but under the magnifier lens.
            drawGrid(canvas, viewMatrix);

            if (AppState.supportsMagnifier() && AppState.magnificationWindow) {
                // The lens shows only while a stroke point exists; handleBrushTouch clears
                // lastStroke on down and up, so it hides when the finger lifts.
                if (overlayState != null && overlayState.lastStroke != null) {
                    // The lens is a square half the shorter view side: 540 px on a 1080x1920 view,
                    // placed at the top-left corner.
                    int lensWidth = Math.min(viewWidth, viewHeight) * 50 / 100;
                    Layer l = AppState.document.getCurrentLayer();

                    float[] fa2 = new float[]{overlayState.lastStroke.x, overlayState.lastStroke.y};
                    // The stroke point is in layer pixels unless in selection mode or on the
                    // background, so the layer matrix is applied first and then viewMatrix.
                    if (!AppState.isSelectionMode() && !l.isBackground()) {
                        fa2 = BitmapUtils.mapPoints(fa2, AppState.document.computeMatrix(l), false);
                    }
                    fa2 = BitmapUtils.mapPoints(fa2, viewMatrix, false);

                    Bitmap zoomImg = BitmapUtils.createFilledBitmap(lensWidth, lensWidth, 0xff383838);

                    Matrix mZoom = new Matrix();
                    mZoom.postConcat(viewMatrix);
                    // mZoom maps the image to the view, moves the stroke point to the origin,
                    // doubles it and moves it to the lens center, so the lens shows the area
                    // around the point at twice the view size.
                    mZoom.postTranslate(-fa2[0], -fa2[1]);
                    mZoom.postScale(2, 2);
                    mZoom.postTranslate(lensWidth / 2, lensWidth / 2);

                    Canvas c2 = new Canvas(zoomImg);
                    // resultImg has no overlays, so for brush types 202 and 207 the live selection
                    // overlay is drawn into the lens again.
                    c2.drawBitmap(resultImg, mZoom, new Paint());

                    if (AppState.isSelectionMode()
                            && (pa.getType() == 202
                            || pa.getType() == 207)) {
                        Bitmap overlayTemp = overlayState.bitmap;
                        Paint overlayPaint = new Paint();
                        overlayPaint.setAlpha(128);
                        if (AppState.greenSelection) {
                            float[] matrix = ColorFilters.greenTint();
                            overlayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                        }
                        if (overlayTemp != null) {
                            c2.drawBitmap(overlayTemp, mZoom, overlayPaint);
                        }
                    }

                    //draw lens border
                    Paint borderPaint = new Paint();
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(1);
                    borderPaint.setColor(0x7f000000);
                    c2.drawRect(0, 0, lensWidth - 1, lensWidth - 1, borderPaint);
                    canvas.drawBitmap(zoomImg, 0, 0, new Paint());
                    Paint p = new Paint();
                    int brushDiameter = pa.getInt(AppState.isSelectionMode() ? "selection_brush_size" : "brush_size");
                    float radius;
                    if (AppState.isSelectionMode()) {
                        // The circle uses the diameter as its radius: it is the brush radius
                        // doubled, matching the 2x lens. The non-selection branch reduces to
                        // brushDiameter * layerViewScale for the same reason.
                        radius = brushDiameter * 2 * getMatrixScale(viewMatrix) / 2;
                    } else {
                        // The layer scale times the view scale is used here as in the cursor code
                        // above.
                        float layerViewScale = getMatrixScale(AppState.document.computeMatrix(l))
                                * getMatrixScale(viewMatrix);
                        Bitmap brush = overlayState.brushLibrary.getPreviewBitmap(
                                pa.getInt("brush_type"), 1);
                        // The brush width cancels out, so the radius is brushDiameter times the
                        // layer and view scale.
                        radius = (float) brushDiameter / brush.getWidth() * layerViewScale * brush.getWidth();
                    }
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(3);

                    canvas.save();
                    // The clip keeps the circle from spilling outside the lens.
                    canvas.clipRect(0, 0, lensWidth, lensWidth);
                    p.setColor(0xff000000);
                    canvas.drawCircle(lensWidth / 2 + 1, lensWidth / 2 + 1, radius, p);
                    p.setColor(0xffffffff);
                    canvas.drawCircle(lensWidth / 2, lensWidth / 2, radius, p);

                    canvas.restore();
                }
            }
            return null;
        } catch (Exception | Error e) {
            return null;
        }
    }
    /**
     * Each flag gates scheduling of its clear task: a task is posted only while its flag is false,
     * and the flag is set after the first call.
     */
    boolean lockHintShown=false;
    boolean rotateHintShown=false;
    /**
     * Highlights the rotation-blocked icon in amber and, the first time, posts a
     * ClearBackgroundTask after 100 ms; it casts context to MainEditScreen, so the view must live
     * in that activity.
     */
    void showRotateHint() {
        MainEditScreen ma = ((MainEditScreen) context);
        ImageView iv;
        iv = ma.findViewById(R.id.ivRotateProhibited);
        if(iv==null) return;
        iv.setBackgroundColor(0xc0ffbf00);
        if(!rotateHintShown) {
            iv.postDelayed(new ClearBackgroundTask(this,iv), 100);
        }
        rotateHintShown=true;
    }

    /**
     * Reads the x-axis length from the first column: MSCALE_X and MSKEW_Y. For a 90 degree
     * rotation at scale 2 these are 0 and 2, giving 2; one value is used for both axes.
     */
    public static float getMatrixScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
    }

    /**
     * Set by onActionDown, applied by onActionMove and cleared by onTouchReleased.
     */
    boolean gradientStartDragging = false;
    boolean gradientEndDragging = false;
    boolean edgeDragging = false;
    boolean pointDragging = false;

    @Override
    public void onDraw(Canvas canvas) {
        // Guard against a draw that begins while one is still running.
        if (drawing) return;
        drawing=true;
        // With a cached bitmap only that bitmap is drawn: no pattern, margin or overlays.
        if(cachedBitmap !=null){
            Paint paint = new Paint();
            paint.setFilterBitmap(AppState.filterBitmap);
            canvas.drawBitmap(cachedBitmap, viewMatrix, paint);
        }else{
            drawLayers(true,canvas);
        }

        drawing=false;
    }
    public void resetOverlay(){
        // Starts a fresh overlay bound to this view, dropping any strokes and origin held by the
        // old one.
        overlayState = new OverlayState(this);
    }
    public void resetOverlayMode(){
        // Also drops overlayBitmap, so modes that draw it skip it until a new preview is made.
        overlayMode=0;
        overlayBitmap=null;
    }
    public void releaseOverlayState(){
        overlayState=null;
    }
    /**
     * Fits the image into 90% of the view and centers it horizontally; the vertical offset puts
     * 30% of the spare height above the image, or 50% with a cached bitmap. A 500x500 image in a
     * 1000x2000 view gets scale 1.8 (900 / 500), x offset 50 and y offset 330, or 550 when cached.
     */
    public void fitImage(){
        try {
            viewMatrix = new Matrix();
            boolean fast=cachedBitmap!=null;
            // Without a cached bitmap the background thumbnail sets the size; any failure, such as
            // no document yet, is swallowed and leaves viewMatrix as the identity.
            Bitmap bg = fast ? cachedBitmap : AppState.document.getBackgroundLayer().thumbnail;
            float vw = bg.getWidth();
            float vh = bg.getHeight();
            float dx = viewWidth * 90 / 100f;
            float dy = viewHeight * 90 / 100f;
            float rx = dx / vw;
            float ry = dy / vh;
            float r = Math.min(rx, ry);
            fitScale = r;
            viewMatrix.postScale(r, r);
            float vw2 = vw * r;
            float vh2 = vh * r;
            float margin = fast ? 50 : 30;
            viewMatrix.postTranslate((viewWidth - vw2) * 50 / 100, (viewHeight - vh2) * margin / 100);
            invalidate(); // repaint
        }catch(Exception|NoClassDefFoundError e){}
    }
    /**
     * Trims the longer side of the params bounds to the shorter one, around the same center: left
     * 10, right 110, top 20, bottom 60 gives width 100 and height 40, so left becomes 60 - 20 = 40
     * and right 80.
     */
    public void makeSquareSelection(){
        JsonWrapper pa = AppState.getParams();
        int l = pa.getInt("left");
        int t = pa.getInt("top");
        int r = pa.getInt("right");
        int b = pa.getInt("bottom");

        int iW = r - l;
        int iH = b - t;
        if (iW > iH) {
            // Integer division rounds odd halves down, so the square can sit one pixel off center.
            l = (l + r) / 2 - (iH / 2);
            r = l + iH;
        } else if (iH > iW) {
            t = (t + b) / 2 - (iW / 2);
            b = t + iW;
        }
        pa.putInt("left", l);
        pa.putInt("top", t);
        pa.putInt("right", r);
        pa.putInt("bottom", b);

        ((MainEditScreen) AppState.getActivity()).updateFootCoords();
        invalidate();
    }
    /**
     * Writes the bounds and repaints, without refreshing the activity's coordinate display as
     * makeSquareSelection does.
     */
    public void setSelectionRect(Rect rect) {
        JsonWrapper pa = AppState.getParams();
        pa.putInt("left", rect.left);
        pa.putInt("top", rect.top);
        pa.putInt("right", rect.right);
        pa.putInt("bottom", rect.bottom);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        try {

            viewWidth = w;
            viewHeight = h;
            viewMatrix = new Matrix();

            scaleDetector = new ScaleGestureDetector(getContext(), new ImageScaleListener(this));
            gestureDetector = new GestureDetector(getContext(), new CanvasGestureListener(this));
            rotationDetector = new RotationGestureDetector(new LayerRotateListener(this));
            fitImage();
        } catch (Exception | NoClassDefFoundError e) {}
    }

    /**
     * Maps the touch into background pixels and returns the first layer index whose bounds contain
     * it; index 0 is drawn on top, so the topmost layer wins. Returns -1 when none does.
     */
    int findLayerAt(MotionEvent event) {
        float[] fa = new float[]{event.getX(), event.getY()};
        fa = BitmapUtils.mapPoints(fa, viewMatrix, true);

        for (int i = 0; i < AppState.document.getLayerCount(); i++) {
            Layer p = AppState.document.getLayer(i);
            RectF r = LayerOps.getLayerBounds(p);
            if (r.contains(fa[0], fa[1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scheme as showRotateHint, for the lock icon, using lockHintShown and a
     * ClearHighlightTask.
     */
    void showLayerLockHint() {
        MainEditScreen ma = ((MainEditScreen) context);
        ImageView iv;
        iv = ma.findViewById(R.id.ivLayerLock);
        if(iv==null) return;
        iv.setBackgroundColor(0xc0ffbf00);
        if(!lockHintShown) {
            iv.postDelayed(new ClearHighlightTask(this,iv), 100);
        }
        lockHintShown=true;
    }

    float[] toImageCoords(MotionEvent e) {
        return toImageCoordsWithOffset(e, false);
    }

    /**
     * Converts a touch to pixels of the current layer: the inverse viewMatrix gives background
     * pixels, then the inverse layer matrix gives layer pixels, except on the background or in
     * selection mode, whose mask is in background pixels.
     */
    float[] toImageCoordsWithOffset(MotionEvent e, boolean useOffset) {
        float[] dst = new float[2];
        dst[0] = e.getX();
        dst[1] = e.getY();
        // With the offset cursor on, the point is lifted by the cursor offset plus the brush
        // radius in view pixels, which is where drawCursor places the circle center above its dot.
        if (useOffset) {
            dst[1] -= BitmapUtils.dpToPx(AppState.cursorOffset) + getBrushRadius();
        }
        dst = BitmapUtils.mapPoints(dst, viewMatrix, true);
        Layer layer = AppState.document.getCurrentLayer();
        if (layer.layerId != 0 && !AppState.isSelectionMode()) {
            dst = BitmapUtils.mapPoints(dst, AppState.document.computeMatrix(layer), true);
        }
        return dst;
    }
    /**
     * Background pixels only, with no layer matrix; modes 210 and 23 use it.
     */
    float[] toCanvasPoint(MotionEvent e) {
        return BitmapUtils.mapPoints(new float[]{e.getX(), e.getY()}, viewMatrix, true);
    }
    boolean drawing=false;
    /**
     * The first branch that matches wins, so paint mode takes priority over every mode test after
     * it; every event is consumed, and exceptions are swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int mode = AppState.getMode();
            if (!touchDisabled && (AppState.isPaintMode() || mode == 202 || mode == 204 || mode == 207)) {
                handleBrushTouch(event);
            } else if (!touchDisabled && mode == 7) {
                handleRectTouch(event);
            } else if(!touchDisabled && mode == 210) {
                handleRectResize(event);
            } else if (!touchDisabled && mode == 16 && AppState.getParams().getInt("current_subaction") == 2) {
                handleQuadTouch(event);
            } else if (!touchDisabled && (mode == 21 || mode == 23)) {
                handlePointTouch(event);
            } else if (!touchDisabled && mode == 208) {
                handleColorPick(event);
            } else { //not brush-based tools
                // getAction() keeps the pointer-index bits, so secondary-finger down and up events
                // skip these three calls, while every event still reaches the detectors.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onActionDown(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    onActionMove(event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTouchReleased(event);
                }
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                rotationDetector.onTouchEvent(event);
            }
        }catch(Exception|Error e){}
        return true;
    }

    float handleRadius;
    float handleOffset;
    /**
     * On down, picks what the following moves will drag: a gradient end, a box corner or a
     * free-shape point, or edits a free shape at once in add or delete mode.
     */
    public void onActionDown(MotionEvent e) {

        float[] fa = toImageCoords(e);
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];

        LayerParams pa = AppState.getParams();
        // The tolerance is a tenth of the background's shorter side: 80 for a 1000x800 image.
        float tolerance = 1;
        {
            float lmin = Math.min(AppState.document.getBackgroundLayer().thumbnail.getWidth(), AppState.document.getBackgroundLayer().thumbnail.getHeight());
            tolerance = lmin / 10;
        }

        // Gradient ends can be grabbed for params types 14 and 206 (gradient in the params) and
        // for type 13 subaction 2 (gradient in the current layer's shape).
        if(pa.getType() == 14
                || pa.getType() == 206
                ||( pa.getType() == 13 && pa.getInt("current_subaction") == 2)
        ) {
            Shape shape;
            if (pa.getType() == 14
                    || pa.getType() == 206
            ) {
                shape = new Shape(AppState.getParams().getString("gradient"));
            } else {
                shape = new Shape(AppState.document.getCurrentLayer().data);
            }
            boolean gradient = shape.getString("fill_mode").equals("gradient");
            if (gradient) {
                int x1 = (int) shape.getDouble("gradient_x1");
                int y1 = (int) shape.getDouble("gradient_y1");
                int x2 = (int) shape.getDouble("gradient_x2");
                int y2 = (int) shape.getDouble("gradient_y2");

                double d = ViewUtils.distance(imageX, imageY, x1, y1);
                if (d < tolerance) {
                    gradientStartDragging = true;
                }
                // The end point is tested only when the start was not hit, so when both lie within
                // tolerance the start wins.
                if (!gradientStartDragging) {
                    d = ViewUtils.distance(imageX, imageY, x2, y2);
                    if (d < tolerance) {
                        gradientEndDragging = true;
                    }
                }
            }
        }
        // Box handles: activeHandle 0 means none here, unlike the rect handlers where 0 is the
        // center; the closest corner under the tolerance wins, numbered 1 LT, 2 RT, 3 LB, 4 RB as
        // onActionMove expects in dragHandle.
        if (!touchDisabled && pa.getType() == 13
                && pa.getInt("current_subaction") == 1) {
            Shape shape;
            shape = new Shape(AppState.document.getCurrentLayer().data);
            String shapeType = shape.getType();
            if (shape.isFillable()) {
                double dLT = ViewUtils.distance(imageX, imageY, shape.getDouble("left"), shape.getDouble("top"));
                double dRT = ViewUtils.distance(imageX, imageY, shape.getDouble("right"), shape.getDouble("top"));
                double dLB = ViewUtils.distance(imageX, imageY, shape.getDouble("left"), shape.getDouble("bottom"));
                double dRB = ViewUtils.distance(imageX, imageY, shape.getDouble("right"), shape.getDouble("bottom"));
                double d = (int) tolerance;
                activeHandle = 0;
                if (dLT < d) {
                    activeHandle = 1;
                    d = dLT;
                }
                if (dRT < d) {
                    activeHandle = 2;
                    d = dRT;
                }
                if (dLB < d) {
                    activeHandle = 3;
                    d = dLB;
                }
                if (dRB < d) {
                    activeHandle = 4;
                    d = dRB;
                }
                if (activeHandle > 0) {
                    edgeDragging = true;
                    dragHandle = activeHandle;
                }
            }
            if (shapeType.equals(Shape.freeShape)) { //free shape
                String mode = shape.getString("free_shape_mode");
                boolean addMode = mode.equals("add_point");
                // Add mode inserts after the selected point and selects the new point; it does not
                // return, so the search below still runs but neither move nor delete applies in
                // this mode.
                if(addMode){
                    Layer layer = AppState.document.getCurrentLayer();
                    int insertIndex = shape.getInt("selected_point") + 1;
                    shape.points.add(insertIndex, new PointF(imageX, imageY));
                    shape.putInt("selected_point", insertIndex);
                    layer.data = shape.toJsonString();
                    AppState.markModified();
                    invalidate();
                }
                double d = tolerance;
                // selectedIndex is one-based, so 0 means no point lies within tolerance.
                int selectedIndex = 0;
                for (int i = 0; i < shape.points.size(); i++) {
                    double dLT = ViewUtils.distance(imageX, imageY, ((PointF) shape.points.get(i)).x, ((PointF) shape.points.get(i)).y);
                    if (dLT < d) {
                        selectedIndex = i + 1;
                        d = dLT;
                    }
                }
                if (selectedIndex > 0) {
                    boolean moveMode = mode.equals("move");
                    if(moveMode){
                        Layer layer = AppState.document.getCurrentLayer();
                        int index = selectedIndex - 1;
                        shape.putInt("selected_point", index);
                        layer.data = shape.toJsonString();
                        AppState.markModified();
                        pointDragging = true;
                        // The one-based index is stored, and onActionMove subtracts one before
                        // use.
                        movingPointIndex = selectedIndex;
                        invalidate();
                        return;
                    }
                    boolean deleteMode = mode.equals("delete");
                    // Deletion is refused at two points or fewer, so a free shape always keeps at
                    // least two; the selection is clamped to the new last index.
                    if (deleteMode && shape.points.size() > 2) {
                        Layer layer = AppState.document.getCurrentLayer();
                        int index = selectedIndex - 1;
                        shape.points.remove(index);
                        if (index > shape.points.size() - 1) index = shape.points.size() - 1;
                        shape.putInt("selected_point", index);
                        layer.data = shape.toJsonString();
                        AppState.markModified();
                        invalidate();
                        return;
                    }

                }
            }
        }
    }

    /**
     * Applies whichever drag onActionDown started. Each move re-parses the layer or param JSON,
     * writes it back and calls markModified.
     */
    public void onActionMove(MotionEvent e) {
        LayerParams pa = AppState.getParams();
        Layer layer = AppState.document.getCurrentLayer();
        float[] fa = toImageCoords(e);
        double imageX = fa[0];
        double imageY = fa[1];

        // Gradient ends are written to the params for types 14 and 206 and to the layer's shape
        // otherwise, as onActionDown read them.
        if (gradientStartDragging || gradientEndDragging) {
            Shape shape;
            if (pa.getType() == 14
                    || pa.getType() == 206
            ) {
                shape = new Shape(pa.getString("gradient"));
            } else {
                shape = new Shape(layer.data);
            }

            if (gradientStartDragging) {
                shape.putDouble("gradient_x1", imageX);
                shape.putDouble("gradient_y1", imageY);
            }
            if (gradientEndDragging) {
                shape.putDouble("gradient_x2", imageX);
                shape.putDouble("gradient_y2", imageY);
            }
            if (pa.getType() == 14
                    || pa.getType() == 206
            ) {
                pa.putString("gradient", shape.toJsonString());
            } else {
                layer.data = shape.toJsonString();
            }
            AppState.markModified();
        }
        // The dragged corner takes the finger position with no clamping or ordering, so left can
        // pass right; diamond and right-triangle points are then rebuilt from the new box.
        if (edgeDragging) {
            Shape shape = new Shape(layer.data);
            if (dragHandle == 1) {
                shape.putDouble("left", imageX);
                shape.putDouble("top", imageY);
            }
            if (dragHandle == 2) {
                shape.putDouble("right", imageX);
                shape.putDouble("top", imageY);
            }
            if (dragHandle == 3) {
                shape.putDouble("left", imageX);
                shape.putDouble("bottom", imageY);
            }
            if (dragHandle == 4) {
                shape.putDouble("right", imageX);
                shape.putDouble("bottom", imageY);
            }
            if (shape.getType().equals(Shape.diamond)) { //we should recalc polygon points here
                shape.setDiamond(
                        (float) shape.getDouble("left"),
                        (float) shape.getDouble("top"),
                        (float) shape.getDouble("right"),
                        (float) shape.getDouble("bottom")
                );
            }
            if (shape.getType().equals(Shape.rightTriangle)) { //we should recalc polygon points here
                shape.setRightTriangle(
                        (float) shape.getDouble("left"),
                        (float) shape.getDouble("top"),
                        (float) shape.getDouble("right"),
                        (float) shape.getDouble("bottom")
                );
            }
            layer.data = shape.toJsonString();
            AppState.markModified();
        }
        // movingPointIndex is one-based, so the point at index minus one follows the finger.
        if (pointDragging) {
            Shape shape = new Shape(layer.data);
            int index = movingPointIndex - 1;
            shape.putInt("selected_point", index);
            shape.points.set(index, new PointF((float) imageX, (float) imageY));

            layer.data = shape.toJsonString();
            AppState.markModified();
        }
    }

    /**
     * Shared by all drag handlers: -1 means none in the rect, quad and point handlers, 0 means
     * center in the rect handlers, and in handleDragAt it is a grid point index.
     */
    int activeHandle; //1,2,3,4 or 0 if none
    /**
     * lastX and lastY hold the previous position for moves; downX and downY hold the touch-down
     * point for mode 23; dragHandle holds the box corner for edgeDragging.
     */
    int lastX, lastY, downX, downY, dragHandle;
    int movingPointIndex;
    /**
     * Mode 23 state: the bounds aspect at touch-down, and the axis lock, empty until the first
     * move picks "H" or "V".
     */
    double aspectRatio = 0;
    String aspectLock = "";

    /**
     * Edits the params bounds in current-layer pixels, limited to the layer thumbnail; its handles
     * match the mode 7 overlay in drawLayers.
     */
    public boolean handleRectTouch(MotionEvent event) {
        Layer layer = AppState.document.getCurrentLayer();
        float tolerance = Math.min(layer.thumbnail.getWidth(), layer.thumbnail.getHeight()) / 10;
        int bw = layer.thumbnail.getWidth();
        int bh = layer.thumbnail.getHeight();


        float[] fa = toImageCoords(event);
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];
        LayerParams pa = AppState.getParams();

        Rect rect = pa.getBounds();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = imageX;
                lastY = imageY;

                // Corners must be within a tenth of the layer's shorter side; the center then wins
                // if it is closer than the best corner. In a 500x500 layer (tolerance 50) with
                // bounds 0,0,100,100, a touch at (45,50) is about 67 from every corner but 5 from
                // the center, so the whole rect moves; at (10,10) LT is 14 away, closer than the
                // center at 56, so it stays 1.
                double d = tolerance;
                double dLT = ViewUtils.distance(imageX, imageY, rect.left, rect.top);
                double dRT = ViewUtils.distance(imageX, imageY, rect.right, rect.top);
                double dLB = ViewUtils.distance(imageX, imageY, rect.left, rect.bottom);
                double dRB = ViewUtils.distance(imageX, imageY, rect.right, rect.bottom);
                double dAll = ViewUtils.distance(imageX, imageY, rect.centerX(), rect.centerY());
                activeHandle = -1;
                if (dLT < d) {
                    activeHandle = 1;
                    d = dLT;
                }
                if (dRT < d) {
                    activeHandle = 2;
                    d = dRT;
                }
                if (dLB < d) {
                    activeHandle = 3;
                    d = dLB;
                }
                if (dRB < d) {
                    activeHandle = 4;
                    d = dRB;
                }
                if (dAll < d) {
                    activeHandle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only corner drags clamp the finger to the thumbnail; a center drag uses deltas
                // and is checked below.
                if (activeHandle >= 1 && activeHandle <= 4) {
                    if (imageX < 0) imageX = 0;
                    if (imageY < 0) imageY = 0;
                    if (imageX >= bw) imageX = bw - 1;
                    if (imageY >= bh) imageY = bh - 1;
                }

                boolean forceSquared = AppState.getParams().getBoolean("force_squared");

                Rect origRect = new Rect(rect);
                int minMargin = 16;
                switch (activeHandle) {
                    case 0:
                        // The move is undone per axis when it would push an edge out of range, so
                        // the rect slides along a border instead of stopping.
                        int dx = imageX - lastX;
                        int dy = imageY - lastY;
                        rect.offset(dx, dy);
                        if (rect.left < 0) rect.offset(-dx, 0);
                        if (rect.right > bw) rect.offset(-dx, 0);
                        if (rect.top < 0) rect.offset(0, -dy);
                        if (rect.bottom > bh) rect.offset(0, -dy);
                        break;
                    case 1:
                        // A corner move is accepted only if the rect keeps at least 16 px in width
                        // and height; otherwise the corner stays put.
                        if (rect.right - imageX >= minMargin && rect.bottom - imageY >= minMargin) {
                            rect.left = imageX;
                            rect.top = imageY;
                            // Forced square trims the longer side from the dragged corner's edge:
                            // dragging RB of a rect at 0,0 to (100,60) sets bottom to 100.
                            if (forceSquared) {
                                if (rect.width() > rect.height()) {
                                    rect.top = rect.bottom - rect.width();
                                }
                                if (rect.height() > rect.width()) {
                                    rect.left = rect.right - rect.height();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (imageX - rect.left >= minMargin && rect.bottom - imageY >= minMargin) {
                            rect.right = imageX;
                            rect.top = imageY;
                            if (forceSquared) {
                                if (rect.width() > rect.height()) {
                                    rect.top = rect.bottom - rect.width();
                                }
                                if (rect.height() > rect.width()) {
                                    rect.right = rect.left + rect.height();
                                }
                            }
                        }
                        break;
                    case 3:
                        if (rect.right - imageX >= minMargin && imageY - rect.top >= minMargin) {
                            rect.left = imageX;
                            rect.bottom = imageY;
                            if (forceSquared) {
                                if (rect.width() > rect.height()) {
                                    rect.bottom = rect.top + rect.width();
                                }
                                if (rect.height() > rect.width()) {
                                    rect.left = rect.right - rect.height();
                                }
                            }
                        }
                        break;
                    case 4:
                        if (imageX - rect.left >= minMargin && imageY - rect.top >= minMargin) {
                            rect.right = imageX;
                            rect.bottom = imageY;
                            if (forceSquared) {
                                if (rect.width() > rect.height()) {
                                    rect.bottom = rect.top + rect.width();
                                }
                                if (rect.height() > rect.width()) {
                                    rect.right = rect.left + rect.height();
                                }
                            }
                        }
                        break;
                }
                // Right and bottom must stay below bw and bh, a strict limit tighter than the one
                // on center moves, so any overflow reverts the whole move.
                if (rect.left < 0 || rect.top < 0 || rect.right >= bw || rect.bottom >= bh) {
                    rect = origRect;
                }
                pa.setBounds(rect);
                invalidate();
                ((MainEditScreen) AppState.getActivity()).updateFootCoords();
                // The last point advances even when the move was refused, so the next delta is
                // measured from the current finger position.
                lastX = imageX;
                lastY = imageY;
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = -1;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * While draggingHandle is set, touches move overlayState.origin instead of painting. On
     * release, cloneSourceMoved is set and the brush icons are refreshed.
     */
    public boolean handleBrushTouch(MotionEvent event) {
        // Paints strokes into overlayState in layer pixels, lifted by the cursor offset when that
        // option is on.
        int mode = AppState.getMode();

        boolean useOffset = AppState.supportsOffsetCursor() && AppState.offsetCursor;
        float[] fa = toImageCoordsWithOffset(event, useOffset);
        float x = fa[0];
        float y = fa[1];

        if (draggingHandle) {
            invalidate();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    overlayState.origin = new Point((int) x, (int) y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    overlayState.origin = new Point((int) x, (int) y);
                    break;
                case MotionEvent.ACTION_UP:
                    cloneSourceMoved = true;
                    draggingHandle = false;
                    ((MainEditScreen) AppState.getActivity()).updateBrushModeIcons();
                    break;
            }
            invalidate();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Mode 19 ignores strokes until a clone origin has been placed.
                if (mode == 19 && overlayState.origin == null) {
                    return true;
                }
                // A new stroke clears the lens point and redo history, then StrokeStartTask is
                // handed the start point.
                overlayState.lastStroke = null;
                overlayState.discardRedoSteps();
                new StrokeStartTask(
                        this,
                        AppState.getContext(),
                        AppState.getString(R.string.processing),
                        x, y
                );
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 19 && overlayState.origin == null) {
                    return true;
                }
                // Modes 12, 17, 20 and 204 add no points on move, so only the down point reaches
                // the overlay.
                if (mode != 12
                        && mode != 17
                        && mode != 20
                        && mode != 204) {
                    overlayState.addStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                overlayState.lastStroke = null;
                // Mode 207 draws the finished stroke path on release.
                if (mode == 207) {
                    overlayState.drawStrokePath(overlayState.currentIndex);
                }
                break;
        }
        invalidate();
        return true;
    }
    /**
     * perspectiveCorners holds x,y pairs in the order LT (0,1), RT (2,3), RB (4,5), LB (6,7), as
     * setPerspectiveMode and warpToQuad use them. Handles are numbered as in the rect handlers,
     * 3 = LB and 4 = RB. The array is edited in place, so the warp preview in drawLayers sees the
     * new corners on the next frame.
     */
    public boolean handleQuadTouch(MotionEvent event) {
        Layer layer = AppState.document.getCurrentLayer();
        // The tolerance is a tenth of the layer's shorter side, and distances are ints here.
        float tolerance = Math.min(layer.thumbnail.getWidth(), layer.thumbnail.getHeight()) / 10;
        int bw = layer.thumbnail.getWidth();
        int bh = layer.thumbnail.getHeight();


        float[] fa = toImageCoords(event);
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];
        AppState.getParams();

        float[] bp = ((MainEditScreen) AppState.getActivity()).perspectiveCorners;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = imageX;
                lastY = imageY;

                int d;
                int t = (int) tolerance;
                int dLT = ViewUtils.distance(imageX, imageY, (int) bp[0], (int) bp[1]);
                int dRT = ViewUtils.distance(imageX, imageY, (int) bp[2], (int) bp[3]);
                // LB is read from pairs 6,7 and RB from 4,5, matching the corner layout described
                // above.
                int dLB = ViewUtils.distance(imageX, imageY, (int) bp[6], (int) bp[7]);
                int dRB = ViewUtils.distance(imageX, imageY, (int) bp[4], (int) bp[5]);
                activeHandle = -1;
                d = t;
                if (dLT < d) {
                    activeHandle = 1;
                    d = dLT;
                }
                if (dRT < d) {
                    activeHandle = 2;
                    d = dRT;
                }
                if (dLB < d) {
                    activeHandle = 3;
                    d = dLB;
                }
                if (dRB < d) {
                    activeHandle = 4;
                    d = dRB;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Corner drags clamp the finger to the layer thumbnail.
                if (activeHandle >= 1 && activeHandle <= 4) {
                    if (imageX < 0) imageX = 0;
                    if (imageY < 0) imageY = 0;
                    if (imageX >= bw) imageX = bw - 1;
                    if (imageY >= bh) imageY = bh - 1;
                }

                int minMargin = 16;
                switch (activeHandle) {
                    case 1:
                        // Each corner is kept at least 16 px inside one neighbour per axis: LT
                        // stays left of RT.x and above LB.y. The move is ignored rather than
                        // clamped.
                        if (bp[2] - imageX < minMargin || bp[7] - imageY < minMargin)
                            break;
                        bp[0] = imageX;
                        bp[1] = imageY;
                        break;
                    case 2:
                        // RT stays at least 16 px right of LT.x and above RB.y.
                        if (imageX - bp[0] < minMargin || bp[5] - imageY < minMargin) break;
                        bp[2] = imageX;
                        bp[3] = imageY;
                        break;
                    case 3:
                        // LB stays at least 16 px left of RB.x and below LT.y.
                        if (bp[4] - imageX < minMargin || imageY - bp[1] < minMargin) break;
                        bp[6] = imageX;
                        bp[7] = imageY;
                        break;
                    case 4:
                        // RB stays at least 16 px right of LB.x and below RT.y.
                        if (imageX - bp[6] < minMargin || imageY - bp[3] < minMargin) break;
                        bp[4] = imageX;
                        bp[5] = imageY;
                        break;
                }
                invalidate();
                // lastX and lastY are kept for symmetry with the rect handler; the corner cases
                // place points directly from the finger.
                lastX = imageX;
                lastY = imageY;
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = -1;
                break;
        }
        invalidate();
        return true;
    }
    /**
     * Acts only on release: reads the layer pixel under the finger into selection_color, rebinds
     * the color button and runs the color selection task. Down and move are consumed without
     * effect.
     */
    public boolean handleColorPick(MotionEvent event) {
        float[] fa = toImageCoords(event);
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                AppState.getParams().putInt("selection_color", BitmapUtils.getLayerPixel(imageX, imageY));
                MainEditScreen ma = (MainEditScreen) AppState.getActivity();
                ma.bindColorButton(ma.findViewById(R.id.flFootMenu), R.id.flColorIn, "selection_color");
                ma.runColorSelectionTask();
                break;
        }
        return true;
    }

    /**
     * Same handle logic as handleRectTouch but in background pixels via toCanvasPoint, with no
     * forced square, and it refreshes the crop info instead of the foot coordinates.
     */
    public boolean handleRectResize(MotionEvent event) {
        Layer layer = AppState.document.getBackgroundLayer();
        float tolerance = Math.min(layer.thumbnail.getWidth(), layer.thumbnail.getHeight()) / 10;
        int bw = layer.thumbnail.getWidth();
        int bh = layer.thumbnail.getHeight();

        float[] fa = toCanvasPoint(event);
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];
        LayerParams pa = AppState.getParams();

        Rect rect = pa.getBounds();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = imageX;
                lastY = imageY;

                // The tolerance comes from the background's shorter side, and the center wins over
                // the best corner when it is closer.
                double d = tolerance;
                double dLT = ViewUtils.distance(imageX, imageY, rect.left, rect.top);
                double dRT = ViewUtils.distance(imageX, imageY, rect.right, rect.top);
                double dLB = ViewUtils.distance(imageX, imageY, rect.left, rect.bottom);
                double dRB = ViewUtils.distance(imageX, imageY, rect.right, rect.bottom);
                double dAll = ViewUtils.distance(imageX, imageY, rect.centerX(), rect.centerY());
                activeHandle = -1;
                if (dLT < d) {
                    activeHandle = 1;
                    d = dLT;
                }
                if (dRT < d) {
                    activeHandle = 2;
                    d = dRT;
                }
                if (dLB < d) {
                    activeHandle = 3;
                    d = dLB;
                }
                if (dRB < d) {
                    activeHandle = 4;
                    d = dRB;
                }
                if (dAll < d) {
                    activeHandle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle >= 1 && activeHandle <= 4) {
                    if (imageX < 0) imageX = 0;
                    if (imageY < 0) imageY = 0;
                    if (imageX >= bw) imageX = bw - 1;
                    if (imageY >= bh) imageY = bh - 1;
                }

                int minMargin = 16;
                Rect origRect = new Rect(rect);
                switch (activeHandle) {
                    case 0:
                        int dx = imageX - lastX;
                        int dy = imageY - lastY;
                        rect.offset(dx, dy);
                        if (rect.left < 0) rect.offset(-dx, 0);
                        if (rect.right > bw) rect.offset(-dx, 0);
                        if (rect.top < 0) rect.offset(0, -dy);
                        if (rect.bottom > bh) rect.offset(0, -dy);
                        break;
                    case 1:
                        if (rect.right - imageX >= minMargin && rect.bottom - imageY >= minMargin) {
                            rect.left = imageX;
                            rect.top = imageY;
                        }
                        break;
                    case 2:
                        if (imageX - rect.left >= minMargin && rect.bottom - imageY >= minMargin) {
                            rect.right = imageX;
                            rect.top = imageY;
                        }
                        break;
                    case 3:
                        if (rect.right - imageX >= minMargin && imageY - rect.top >= minMargin) {
                            rect.left = imageX;
                            rect.bottom = imageY;
                        }
                        break;
                    case 4:
                        if (imageX - rect.left >= minMargin && imageY - rect.top >= minMargin) {
                            rect.right = imageX;
                            rect.bottom = imageY;
                        }
                        break;
                }
                // Any edge at or past the background edge reverts the whole move to the rect from
                // before it.
                if (rect.left < 0 || rect.top < 0 || rect.right >= bw || rect.bottom >= bh) {
                    rect = origRect;
                }
                pa.setBounds(rect);
                invalidate();
                ((MainEditScreen) AppState.getActivity()).updateCropInfo();
                lastX = imageX;
                lastY = imageY;
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = -1;
                break;
        }
        invalidate();
        return true;
    }
    /**
     * Mode 23 grid points are in background pixels and mode 21 points in layer pixels, so the
     * touch is converted to match before delegating.
     */
    public boolean handlePointTouch(MotionEvent event) {
        float[] fa;
        if(AppState.getMode() == 23){
            fa = toCanvasPoint(event);
        }else{
            fa = toImageCoords(event);
        }
        int imageX = (int) fa[0];
        int imageY = (int) fa[1];
        handleDragAt(imageX, imageY, event.getAction());
        invalidate();
        return true;
    }
    /**
     * Drives mesh and grid-resize drags. Mode 21 moves grid points directly, optionally with
     * elastic falloff; mode 23 treats the nine grid points as handles on the params bounds and
     * rebuilds the grid from them.
     */
    public void handleDragAt(final int x, final int y, final int action) {

        int kind = AppState.getMode();
        Layer layer = AppState.document.getCurrentLayer();
        int bw = layer.thumbnail.getWidth();
        int bh = layer.thumbnail.getHeight();

        if(kind==23){
            bw = AppState.document.getBackgroundLayer().thumbnail.getWidth();
            bh = AppState.document.getBackgroundLayer().thumbnail.getHeight();
        }


        // The tolerance is 1/32 of the shorter side: 32 px for 1024. minD, the full shorter side,
        // is the radius of elastic falloff.
        float tolerance = Math.min(bw, bh) / 32f;
        final int minD = Math.min(bw, bh);
        final float[] gridPoints = ((MainEditScreen) AppState.getActivity()).gridPoints;
        int elemCount = gridPoints.length / 2;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (kind == 21 || kind == 23) {
                    activeHandle = -1;
                    // The first point within tolerance is grabbed, not the nearest one, so
                    // overlapping handles favour the lower index.
                    for (int i = 0; i < elemCount; i++) {
                        int px = (int) gridPoints[i * 2];
                        int py = (int) gridPoints[i * 2 + 1];
                        double d = ViewUtils.distance(x, y, px, py);
                        if (d < tolerance) {
                            activeHandle = i;
                            // lastX and lastY take the grabbed point, not the touch, and
                            // startPoints snapshots the grid; every move is then measured from
                            // these, not from the previous move.
                            lastX = px;
                            lastY = py;
                            downX = x;
                            downY = y;
                            aspectLock = "";
                            startPoints = gridPoints.clone();//create grid copy for reactive deform
                            if (kind == 23) {
                                Rect rect = AppState.getParams().getBounds();
                                aspectRatio = (double) rect.width() / (double) rect.height();
                            }
                            // Running a move at once makes the grabbed point jump to the finger on
                            // touch-down.
                            handleDragAt(x, y, MotionEvent.ACTION_MOVE);
                            return;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (kind == 21 && activeHandle > -1) {
                    // The deltas run from the grabbed point's original position, and lastX and
                    // lastY are not updated in this branch, so each move re-applies the total
                    // offset to startPoints.
                    float dx = x - lastX;
                    float dy = y - lastY;
                    for (int i = 0; i < elemCount; i++) {
                        // When elasticScale is above 0, points within minD of the grabbed point
                        // follow with weight 1 - d/minD: with minD 1000, a point 250 away moves 75
                        // for a 100 px drag. Points beyond minD keep their current place.
                        if (i == activeHandle || ((MainEditScreen) AppState.getActivity()).elasticScale > 0f) {//elastic mode selected
                            float d = (float) ViewUtils.distance(lastX, lastY, startPoints[i * 2], startPoints[i * 2 + 1]);
                            if (i == activeHandle || d < minD) {
                                float mult = i == activeHandle ? 1 : (1 - d / minD);
                                gridPoints[i * 2] = startPoints[i * 2] + dx * mult;
                                gridPoints[i * 2 + 1] = startPoints[i * 2 + 1] + dy * mult;
                            }
                        }
                    }
                }
                if (kind == 23 && activeHandle > -1) {
                    // Offsets from touch-down; downX + dx is just the finger position.
                    int dx = x - downX;
                    int dy = y - downY;
                    Rect rect = AppState.getParams().getBounds();
                    double aspect = aspectRatio;
                    // The lock is chosen once per drag by the dominant axis of the first uneven
                    // move; while dx and dy are equal it stays empty, which behaves as vertical.
                    if(aspectLock.isEmpty() && Math.abs(dx) > Math.abs(dy)) aspectLock = "H";
                    if(aspectLock.isEmpty() && Math.abs(dx) < Math.abs(dy)) aspectLock = "V";
                    boolean lockH = aspectLock.equals("H");
                    // Handles form a 3x3 layout: 0, 2, 6 and 8 are corners, 1, 3, 5 and 7 edges, 4
                    // the center. Corners keep the touch-down aspect: with aspect 2 and a
                    // horizontal lock, a width of 200 sets the height to 100.
                    if (activeHandle == 0) {
                        if (lockH) {
                            rect.left = downX + dx;
                            rect.top = rect.bottom - (int) (rect.width() / aspect);
                        } else {
                            rect.top = downY + dy;
                            rect.left= rect.right - (int) (rect.height() * aspect);
                        }
                    } else if (activeHandle == 2) {
                        if (lockH) {
                            rect.right = downX + dx;
                            rect.top = rect.bottom - (int) (rect.width() / aspect);
                        } else {
                            rect.top = downY + dy;
                            rect.right= rect.left + (int) (rect.height() * aspect);
                        }
                    } else if (activeHandle == 6) {
                        if (lockH) {
                            rect.left = downX + dx;
                            rect.bottom = rect.top + (int) (rect.width() / aspect);
                        } else {
                            rect.bottom = downY + dy;
                            rect.left= rect.right - (int) (rect.height() * aspect);
                        }
                    } else if (activeHandle == 8) {
                        if (lockH) {
                            rect.right = downX + dx;
                            rect.bottom = rect.top + (int) (rect.width() / aspect);
                        } else {
                            rect.bottom = downY + dy;
                            rect.right= rect.left + (int) (rect.height() * aspect);
                        }
                    } else if (activeHandle == 1) {
                        rect.top = downY + dy;
                    } else if (activeHandle == 3) {
                        rect.left = downX + dx;
                    } else if(activeHandle == 5) {
                        rect.right = downX + dx;
                    } else if(activeHandle == 7) {
                        rect.bottom = downY + dy;
                    } else if( activeHandle == 4){
                        // The center handle recentres the rect on the finger; integer halves can
                        // shrink an odd size by one.
                        int w = rect.width();
                        int h = rect.height();
                        rect.left = (downX + dx) - w/2;
                        rect.top = (downY + dy) - h/2;
                        rect.right = (downX + dx) + w/2;
                        rect.bottom = (downY + dy) + h/2;
                    }
                    //keep a minimal size of 15 pixels
                    if (rect.left <= rect.right - 15 && rect.right >= rect.left + 15
                            && rect.top <= rect.bottom - 15 && rect.bottom >= rect.top + 15) {
                        AppState.getParams().setBounds(rect);
                    }
                    lastX = x;
                    lastY = y;
                    ((MainEditScreen) AppState.getActivity()).updateWarpGrid();
                    return;
                }
                break;
            case MotionEvent.ACTION_UP:
                activeHandle = -1;
                break;
        }
    }
    /**
     * Grid snapshot taken at touch-down; mode 21 moves are computed from it.
     */
    float[] startPoints;

    /**
     * Ends gesture drags and, when a layer was being placed, records one history step; the undo
     * menu is refreshed only in mode 1.
     */
    public void onTouchReleased(MotionEvent e) {
        gradientStartDragging = false;
        gradientEndDragging = false;
        edgeDragging = false;
        pointDragging = false;

        if (layerPlacing) { //layer placement finished
            HistoryManager.push(AppState.getString(R.string.layer_placement), false);
            if (AppState.getMode() == 1) {
                ((MainEditScreen) AppState.getActivity()).updateUndoRedoMenu();
            }
            AppState.markModified();
            layerPlacing = false;
        }
    }

    /**
     * The cursor follows the last control point of the current stroke, mapped from layer pixels
     * (or background pixels in selection mode) to view pixels; with no stroke it sits at the view
     * center.
     */
    void drawCenterHandle(Canvas canvas) {
        float[] fa = new float[2];
        if (overlayState.currentIndex >= 0) {
            ArrayList points = ((LayerListHolder) overlayState.strokeLayers.get(overlayState.currentIndex)).layers;
            ControlPoint last = (ControlPoint) points.get(points.size() - 1);
            fa[0] = last.x;
            fa[1] = last.y;
        }
        if (!AppState.isSelectionMode()) {
            Layer layer = AppState.document.getCurrentLayer();
            if (layer.layerId != 0) {
                fa = BitmapUtils.mapPoints(fa, AppState.document.computeMatrix(layer), false);
            }
        }

        fa = BitmapUtils.mapPoints(fa, viewMatrix, false);
        if (overlayState.currentIndex == -1) {
            fa[0] = viewWidth / 2;
            fa[1] = viewHeight / 2;
        }
        float r = getBrushRadius();
        // A 3 dp black pass under a 1 dp white pass keeps the cursor visible on any background.
        drawCursor(canvas, fa[0], fa[1], r, 0xff000000, 3);
        drawCursor(canvas, fa[0], fa[1], r, 0xffffffff, 1);
    }

    /**
     * Draws gridDivisions + 1 cells per axis: a value of 2 gives gridCount 3 and four lines each
     * way, at 0, 1/3, 2/3 and the full size. Each line has a dark twin one pixel lower or to the
     * right.
     */
    void drawGrid(Canvas canvas, Matrix viewMatrix) {
        int gridPeriod = AppState.gridDivisions;
        // A value of 0 turns the grid off.
        if (gridPeriod == 0) return;
        int gridCount = gridPeriod + 1;
        Paint gridPaint = new Paint();
        gridPaint.setStrokeWidth(BitmapUtils.dpToPx(1));
        gridPaint.setStyle(Paint.Style.STROKE);
        Layer bg = AppState.document.getBackgroundLayer();
        int bgw = bg.thumbnail.getWidth();
        int bgh = bg.thumbnail.getHeight();
        float[] fa = new float[4];
        for (int i = 0; i <= gridCount; i++) {
            fa[0] = 0;
            fa[1] = (float) bgh / (float) gridCount * i;
            fa[2] = bgw - 1;
            fa[3] = (float) bgh / (float) gridCount * i;
            viewMatrix.mapPoints(fa);
            gridPaint.setColor(0x8000ffff);
            canvas.drawLine(fa[0], fa[1], fa[2], fa[3], gridPaint);
            gridPaint.setColor(0xc0000000);
            canvas.drawLine(fa[0], fa[1] + 1, fa[2], fa[3] + 1, gridPaint);
        }
        for (int i = 0; i <= gridCount; i++) {
            fa[0] = (float) bgw / (float) gridCount * i;
            fa[1] = 0;
            fa[2] = (float) bgw / (float) gridCount * i;
            fa[3] = bgh - 1;
            viewMatrix.mapPoints(fa);
            gridPaint.setColor(0x8000ffff);
            canvas.drawLine(fa[0], fa[1], fa[2], fa[3], gridPaint);
            gridPaint.setColor(0xc0000000);
            canvas.drawLine(fa[0] + 1, fa[1], fa[2] + 1, fa[3], gridPaint);
        }
    }

    /**
     * Half the brush size in view pixels: in selection mode only the view scale applies; otherwise
     * the layer scale too, so size 50 with layer scale 1 and view scale 2 gives 50.
     */
    float getBrushRadius() {
        float r;
        float scale;
        JsonWrapper pa = AppState.getParams();
        if (AppState.isSelectionMode()) {
            r = pa.getInt("selection_brush_size");
            scale = getMatrixScale(viewMatrix);
        } else {
            Layer l = AppState.document.getCurrentLayer();
            scale = getMatrixScale(AppState.document.computeMatrix(l)) * getMatrixScale(viewMatrix);
            r = pa.getInt("brush_size");
        }
        return r * scale / 2;
    }

    /**
     * Draws the circle with a horizontal diameter and a line from its top down to a filled dot
     * that sits the cursor offset below its bottom edge. The dot is where the finger rests, since
     * toImageCoordsWithOffset lifts the touch by the same offset plus the radius.
     */
    void drawCursor(Canvas canvas, float x, float y, float r, int color, float strokeWidth) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BitmapUtils.dpToPx(strokeWidth));
        paint.setColor(color);
        canvas.drawCircle(x, y, r, paint);
        float offset = BitmapUtils.dpToPx(AppState.cursorOffset);
        canvas.drawLine(x - r, y, x + r, y, paint);
        float end = offset + (r + y);
        canvas.drawLine(x, y - r, x, end, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(x, end, BitmapUtils.dpToPx(10), paint);
    }

    /**
     * Draws a dashed line between the two gradient ends through matrix, then stamps the start and
     * end icons at the int-truncated ends, the points onActionDown tests for dragging.
     */
    void drawGradientLine(Canvas canvas, Matrix matrix, Shape shape) {
        float[] fa = new float[]{(float) shape.getDouble("gradient_x1"), (float) shape.getDouble("gradient_y1"),
                (float) shape.getDouble("gradient_x2"), (float) shape.getDouble("gradient_y2")};
        matrix.mapPoints(fa);
        Path path = new Path();
        path.moveTo(fa[0], fa[1]);
        path.lineTo(fa[2], fa[3]);
        Paint paint = new Paint();
        paint.setColor(0xc0ffffff);//semi-transparent white
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        canvas.drawPath(path, paint);
        //draw start and end handles
        BitmapUtils.drawStamp(canvas, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round_1),
                (int) shape.getDouble("gradient_x1"), (int) shape.getDouble("gradient_y1"), matrix, 20);
        BitmapUtils.drawStamp(canvas, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_round_2),
                (int) shape.getDouble("gradient_x2"), (int) shape.getDouble("gradient_y2"), matrix, 20);
    }

}
