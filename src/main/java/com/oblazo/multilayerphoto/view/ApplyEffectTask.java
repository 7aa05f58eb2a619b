/*
 * Commits a pending edit on a background worker, choosing the branch by the "type" integer in
 * params. Most branches take a bitmap the photo view already prepared (overlayState.bitmap or
 * overlayBitmap), make it the layer's thumbnail, save it, then release or reset the overlay and
 * push a labelled history entry. Other branches change layer fields, the selection mask, the brush
 * colour or the document's clipping settings. The overlay bitmap is always read before the overlay
 * is released. After runInBackground, onFinished marks the document modified, writes one pixel
 * back into the layer thumbnail and the mask, and switches the screen's mode.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerParams;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;
import app.packs.ColorFilters;
import app.packs.Shape;

class ApplyEffectTask
        extends BackgroundWorker
{
    /**
     * Used for string lookups, the photo view's overlay, the selection preview and the final mode
     * switch.
     */
    final private MainEditScreen screen;
    final private LayerParams params;
    /**
     * Layer the edit is written to; most branches replace its thumbnail.
     */
    final private Layer layer;
    /**
     * Only the frame branch (type 9) reads this, to choose between adding a new layer and pasting
     * onto the current one.
     */
    final private int actionId;
    /**
     * Holds the crop result of type 7, which then becomes the layer's thumbnail.
     */
    private Bitmap croppedBitmap;

    ApplyEffectTask(
            MainEditScreen screen,
            Context context, String message,
            LayerParams params,
            Layer layer,
            int actionId
    )
    {
        super(context, message);
        this.screen = screen;
        this.params = params;
        this.layer = layer;
        this.actionId = actionId;
    }

    /**
     * Always returns 0, and onFinished does not read the value.
     */
    public Integer runInBackground()
    {
        // An unknown type changes nothing, but onFinished still runs.
        int type = params.getInt("type");

        switch (type)
        {
            case 2:
                // Only the layer's transparency field changes here; the thumbnail is neither
                // redrawn nor saved, and history is pushed with false rather than true.
                layer.transparency = params.getInt("transparency");
                HistoryManager.push(screen.getString(R.string.transparency), false);
                break;
            case 3:
                // Each setting is stored with its neutral point in the middle, so subtracting that
                // point gives a signed offset: brightness 150 gives 50 and 100 gives 0, hue is
                // centred on 180 and the colour channels on 256.
                int bright = (params.getInt("brightness") - 100),
                        contrast = (params.getInt("contrast") - 100),
                        saturation = (params.getInt("saturation") - 100),
                        temperature = (params.getInt("temperature") - 100),
                        hue = (params.getInt("hue") - 180),
                        r = (params.getInt("red") - 256),
                        g = (params.getInt("green") - 256),
                        b = (params.getInt("blue") - 256);

                Paint p = new Paint();
                // Turns off bilinear filtering, so the scaled draw below samples pixels without
                // smoothing.
                p.setFilterBitmap(false);

                p.setColorFilter(
                        ColorFilters.adjustmentFilter(bright, contrast, saturation, temperature, hue, r, g, b));

                // Chooses the source drawn through the filter into the thumbnail: 0 uses the
                // thumbnail itself, 1 and 2 use LayerOps.renderLayer with false or true. Any other
                // value draws nothing, but the thumbnail is still saved and history still pushed.
                int apply_to = params.getInt("apply_to");
                switch (apply_to)
                {
                    case 0:
                        BitmapUtils.drawScaledWithPaint(layer.thumbnail, layer.thumbnail, p);
                        break;
                    case 1:
                        BitmapUtils.drawScaledWithPaint(
                                LayerOps.renderLayer(layer, false), layer.thumbnail, p);
                        break;
                    case 2:
                        BitmapUtils.drawScaledWithPaint(
                                LayerOps.renderLayer(layer, true), layer.thumbnail, p);
                        break;
                }

                layer.saveThumbnail();
                HistoryManager.push(screen.getString(R.string.settings), true);
                break;
            case 4:
            case 17:
            case 18:
            case 19:
            case 20:
                // The finished stroke is in overlayState.bitmap; it is taken as the thumbnail and
                // saved before releaseOverlayState, which this branch calls last.
                layer.thumbnail = screen.photoView.overlayState.bitmap;
                layer.saveThumbnail();
                screen.photoView.releaseOverlayState();
                HistoryManager.push(screen.getString(R.string.paint), true);
                break;

            case 5:
                // Same commit as the paint branch above, but the brush colour from params is
                // stored globally first.
                AppState.brushColor = params.getInt("brush_color");
                layer.thumbnail = screen.photoView.overlayState.bitmap;
                layer.saveThumbnail();
                screen.photoView.releaseOverlayState();
                HistoryManager.push(screen.getString(R.string.paint), true);
                break;
            case 202:
            case 204:
            case 207:
                // Selection tools write into the selection mask rather than the layer, and push no
                // history entry here.
                AppState.selectionMask.bitmap = screen.photoView.overlayState.bitmap;
                // The preview touches views, so it runs on the main thread.
                screen.runOnUiThread(screen::refreshSelectPreview);
                AppState.selectionMask.apply();

                screen.photoView.releaseOverlayState();
                break;
            case 210:
            case 208:
            case 209:
            case 203:
            case 205:
            case 206:
                // These selection tools leave their result in overlayBitmap, which may be null;
                // the mask is replaced only when it is set, and the field is cleared after
                // applying. The preview refresh and the clearing of selectedPack happen in either
                // case.
                if (screen.photoView.overlayBitmap != null)
                {
                    AppState.selectionMask.bitmap = screen.photoView.overlayBitmap;
                    AppState.selectionMask.apply();
                    screen.photoView.overlayBitmap = null;
                }
                screen.runOnUiThread(screen::refreshSelectPreview);
                screen.selectedPack = null;
                break;

            case 6: //FX
                // Without an overlay bitmap nothing is committed or pushed, yet selectedPack is
                // still cleared and the global "apply_to" is reset to 0.
                if (screen.photoView.overlayBitmap != null)
                {
                    layer.thumbnail = screen.photoView.overlayBitmap;
                    layer.saveThumbnail();
                    screen.photoView.resetOverlayMode();
                    HistoryManager.push(screen.getString(R.string.filter), true);
                }
                screen.selectedPack = null;
                AppState.getParams().putInt("apply_to", 0);
                break;
            case 7: //Crop
                // Read before the thumbnail is replaced.
                boolean isBackground = layer.isBackground();

                // Edges are exclusive, so a 100 px wide thumbnail spans 0..100 with centerX 50.
                Rect bounds =
                        new Rect(
                                0, 0,
                                layer.thumbnail.getWidth(),
                                layer.thumbnail.getHeight()
                        ),
                        cropArea = params.getBounds();

                // params keeps right and bottom inclusive; adding 1 makes them exclusive like
                // Rect, so 10..19 becomes 10..20 with width 10.
                cropArea.right = cropArea.right + 1;
                cropArea.bottom = cropArea.bottom + 1;


                // The new bitmap has exactly the crop size, and drawRegion copies the crop area of
                // the old thumbnail onto all of it.
                croppedBitmap =
                        BitmapUtils.createBitmapSafe(
                                cropArea.width(),
                                cropArea.height()
                        );

                BitmapUtils.drawRegion(
                        layer.thumbnail,
                        cropArea,
                        croppedBitmap,
                        new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight())
                );

                // bounds was built from the old thumbnail before this replacement, so the offset
                // below is measured against the size before the crop.
                layer.thumbnail = croppedBitmap;
                layer.saveThumbnail();

                // The background is the canvas itself, so only the selection mask is reset. Other
                // layers move by the centre offset times their scale. A crop of 50..100 against
                // 0..100 shifts posX by 25 * scaleX.
                if (isBackground)
                    AppState.selectionMask.create();
                else
                {
                    layer.posX += (cropArea.centerX() - bounds.centerX()) * layer.scaleX;
                    layer.posY += (cropArea.centerY() - bounds.centerY()) * layer.scaleY;
                }

                HistoryManager.push(screen.getString(R.string.crop), true);
                break;
            case 8:
                layer.applyParams(params);
                HistoryManager.push(screen.getString(R.string.edit_text), false);
                break;
            case 9:
                if (screen.photoView.overlayBitmap != null)
                {
                    // R.id.action_ok_layer adds the frame as a new layer; any other action draws
                    // it scaled onto the current thumbnail and saves it. Both paths log a user
                    // action first.
                    if (actionId == R.id.action_ok_layer)
                    {
                        screen.logUserAction("user_action", "click", "apply_frame_new_layer", 1L);
                        LayerOps.addImageWithStyle(screen.photoView.overlayBitmap);
                    } else
                    {
                        screen.logUserAction("user_action", "click", "apply_frame_paste", 1L);
                        BitmapUtils.drawScaled(screen.photoView.overlayBitmap, layer.thumbnail);
                        layer.saveThumbnail();
                    }

                    screen.photoView.resetOverlayMode();
                    HistoryManager.push(screen.getString(R.string.frame), true);
                }

                screen.selectedPack = null;
                break;

            case 21: //Warp
                if (screen.photoView.overlayBitmap != null)
                {
                    layer.thumbnail = screen.photoView.overlayBitmap;
                    layer.saveThumbnail();
                    screen.photoView.resetOverlayMode();
                    HistoryManager.push(screen.getString(R.string.warp), true);
                }
                break;
            case 22:
                // These settings are read from AppState.getParams() rather than the params field,
                // and they change the document, not the layer.
                AppState.document.setClippingTemplateId(AppState.getParams().getInt("template_id"));
                AppState.document.setClippingTemplateBorder(AppState.getParams().getInt("border"));
                AppState.document.setClippingTemplateSpacing(AppState.getParams().getInt("spacing"));
                AppState.document.setClippingGridRows(AppState.getParams().getInt("rows"));
                AppState.document.setClippingGridCols(AppState.getParams().getInt("cols"));

                HistoryManager.push(screen.getString(R.string.clipping_template), true);
                break;
            case 23: //Transform
                if (screen.photoView.overlayBitmap != null)
                {
                    layer.thumbnail = screen.photoView.overlayBitmap;
                    layer.saveThumbnail();
                    screen.photoView.resetOverlayMode();
                    HistoryManager.push(screen.getString(R.string.transform), true);
                }
                break;
            case 10: //X:Y
                if (screen.photoView.overlayBitmap != null)
                {
                    layer.thumbnail = screen.photoView.overlayBitmap;
                    layer.saveThumbnail();
                    screen.photoView.resetOverlayMode();
                    // Uses the literal "X:Y" as the history label instead of a string resource.
                    HistoryManager.push("X:Y", true);
                }
                break;

            case 12:
                AppState.brushColor = params.getInt("brush_color");
                layer.thumbnail = screen.photoView.overlayState.bitmap;
                layer.saveThumbnail();
                screen.photoView.releaseOverlayState();
                HistoryManager.push(screen.getString(R.string.paint), true);
                break;

            case 14: //Gradient
                // Draws the shape built from the "gradient" string over the whole thumbnail in
                // place, with an identity matrix and SRC_OVER; a Canvas needs the thumbnail to be
                // a mutable bitmap.
                new Shape(params.getString("gradient")).draw(new Canvas(layer.thumbnail), new Matrix(), 0, PorterDuff.Mode.SRC_OVER, layer.thumbnail.getWidth(), layer.thumbnail.getHeight(), null);

                layer.saveThumbnail();
                HistoryManager.push(screen.getString(R.string.gradient), true);
                break;
            case 16: //Perspective
                if (screen.photoView.overlayBitmap != null)
                {
                    layer.thumbnail = screen.photoView.overlayBitmap;
                    layer.saveThumbnail();
                    screen.photoView.resetOverlayMode();
                    HistoryManager.push(screen.getString(R.string.perspective), true);
                }
                break;
        }

        return 0;
    }

    public void onFinished(Integer nRet)
    {
        AppState.markModified();

        // Writing pixel (0, 0) back with its own value leaves the image unchanged but is still a
        // write to the bitmap; the mask gets the same treatment below, and each step is skipped
        // when its bitmap is null.
        if (layer.thumbnail != null)
            layer.thumbnail.setPixel(0, 0, layer.thumbnail.getPixel(0, 0));

        if (AppState.selectionMask.bitmap != null)
            AppState.selectionMask.bitmap.setPixel(
                    0, 0,
                    AppState.selectionMask.bitmap.getPixel(0, 0)
            );

        // Mode 201 is chosen while AppState reports selection mode, otherwise mode 1.
        if (AppState.isSelectionMode())
            screen.switchMode(201);
        else
            screen.switchMode(1);
    }
}
