/*
 * Drives one seek bar of the edit menus. Each change converts the progress into a stored value,
 * writes it under paramName in the AppState parameters, and redraws a live preview on photoView.
 * The preview is chosen first by paramName, then by mode 21 together with the edit screen's
 * warpMode, and otherwise falls back to a plain redraw. Color and tone selection, the mask blur
 * and the expand/contract preview run only when the finger lifts, in onStopTrackingTouch.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import app.layers.AppState;
import app.packs.BitmapEffects;
import app.packs.BitmapUtils;

class ToolSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * paramName is both the parameter key and the selector for preview behavior, so one class
     * serves every bound bar.
     */
    final MainEditScreen editScreen; final String paramName;
    ToolSeekBarListener(MainEditScreen editScreen, String paramName)
    {
        this.editScreen = editScreen; this.paramName = paramName;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The stored value comes from toStoredValue rather than the raw progress, and the previews
        // below use this converted value.
        int value = editScreen.toStoredValue(paramName, progress);
        AppState.getParams().putInt(paramName, value);

        Bitmap thumbnail = AppState.document.getCurrentLayer().thumbnail;
        // Falls back to the background layer's thumbnail when the current layer has none.
        if (thumbnail == null) thumbnail = AppState.document.getBackgroundLayer().thumbnail;

        int w = thumbnail.getWidth(); int h = thumbnail.getHeight();
        // The name checks come before the mode checks, so in mode 21 an xy_aspect or perspective
        // bar still takes its own branch.
        if(paramName.equals("xy_aspect"))
        {
            editScreen.photoView.overlayBitmap = BitmapUtils.stretchByPercent(thumbnail, value, thumbnail.getWidth(), thumbnail.getHeight());
            editScreen.photoView.invalidate();
        }
        else if (paramName.equals("perspective_h") || paramName.equals("perspective_v"))
        {
            editScreen.setPerspectiveParam(paramName, value);
            // previewRunning is set around the warp, so a call that finds it already true skips
            // rebuilding the overlay, though the parameter has still been updated.
            if(!editScreen.previewRunning) { editScreen.previewRunning = true;
            editScreen.photoView.overlayBitmap = BitmapUtils.warpToQuad(thumbnail, editScreen.perspectiveCorners); editScreen.photoView.invalidate(); editScreen.previewRunning = false; }
        }
        else if(AppState.getMode() == 21 && editScreen.warpMode == 201)
        {
            // Both mesh parameters are read from the shared params, not from this bar, and shifted
            // by -50: a stored 75 gives 25, 50 gives 0 and 0 gives -50.
            int Q = -50;
            float t1 = AppState.getParams().getFloat("sbParam1") + Q; float t2 = AppState.getParams().getFloat("sbParam2") + Q;
            editScreen.gridPoints = BitmapUtils.buildWaveMesh(w, h, 16, t1, t2);

            if(!editScreen.previewRunning) { editScreen.previewRunning = true;
            editScreen.photoView.overlayBitmap = BitmapUtils.warpWithMesh(thumbnail, editScreen.gridPoints); editScreen.photoView.invalidate();
            editScreen.previewRunning = false; }
        }
        else if(AppState.getMode() == 21 && (editScreen.warpMode == 301 || editScreen.warpMode == 401))
        {
            int Q = -50;
            float t1 = AppState.getParams().getFloat("sbParam1") + Q; float t2 = AppState.getParams().getFloat("sbParam2") + Q;

            // Warp mode 301 builds an eased mesh and 401 builds a ping-pong mesh from the same two
            // offsets.
            if(editScreen.warpMode == 301)
                editScreen.gridPoints = BitmapUtils.buildEasedMesh(w, h, 16, t1, t2);
            else editScreen.gridPoints = BitmapUtils.buildPingPongMesh(w, h, 16, t1, t2);

            if(!editScreen.previewRunning) { editScreen.previewRunning = true;
            editScreen.photoView.overlayBitmap = BitmapUtils.warpWithMesh(thumbnail, editScreen.gridPoints); editScreen.photoView.invalidate(); editScreen.previewRunning = false; }
        }
        else if(AppState.getMode() == 21 && editScreen.warpMode == 101)
        {
            int Q = -50;
            float t1 = AppState.getParams().getFloat("sbParam1") + Q;
            // Warp mode 101 uses only the first parameter.
            editScreen.gridPoints = BitmapUtils.buildVerticalWaveMesh(w, h, 16, t1);

            if(!editScreen.previewRunning) { editScreen.previewRunning = true;
            editScreen.photoView.overlayBitmap = BitmapUtils.warpWithMesh(thumbnail, editScreen.gridPoints); editScreen.photoView.invalidate(); editScreen.previewRunning = false; }
        }
        else
        {
            // Only the brush and selection-brush bars turn the brush cursor on; other bars just
            // redraw.
            if (paramName.equals("brush_size") || paramName.equals("brush_transparency") ||
                 paramName.equals("selection_brush_size"))
                editScreen.photoView.drawBrushCursor = true;

            editScreen.photoView.invalidate();
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar){}
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Color and tone selection are recomputed only on release, from the threshold that
        // onProgressChanged has already stored.
        if(AppState.getMode() == 208 && paramName.equals("selection_threshold")) editScreen.runColorSelectionTask();
        if(AppState.getMode() == 209 && paramName.equals("selection_threshold")) editScreen.runToneSelectionTask();
        if(paramName.equals("selection_blur_size"))
        {
            // Uses the raw progress, not the stored value, and the blurred mask only replaces the
            // overlay for display.
            editScreen.photoView.overlayBitmap = BitmapEffects.blurBitmap(editScreen.context, AppState.selectionMask.bitmap, seekBar.getProgress());
            editScreen.photoView.invalidate();
        }
        if(paramName.equals("selection_expand_contract"))
        {
            int progress = seekBar.getProgress();
            // 25 is neutral. Above it glows by progress-25 (30 gives 5), below it highlights by
            // 25-progress (20 gives 5), and exactly 25 shows an unchanged copy of the mask
            // bitmap.
            if(progress > 25) editScreen.photoView.overlayBitmap = BitmapEffects.applyGlow(AppState.selectionMask.bitmap, progress - 25);
            else if(progress < 25) editScreen.photoView.overlayBitmap = BitmapEffects.applyHighlight(AppState.selectionMask.bitmap, 25 - progress);
            else editScreen.photoView.overlayBitmap = BitmapUtils.copyBitmap(AppState.selectionMask.bitmap);

            editScreen.photoView.invalidate();
        }
        if(paramName.equals("perspective_h") || paramName.equals("perspective_v"))
        {
            // On release the quad warp always runs, regardless of previewRunning.
            Bitmap thumbnail = AppState.document.getCurrentLayer().thumbnail;
            editScreen.photoView.overlayBitmap = BitmapUtils.warpToQuad(thumbnail, editScreen.perspectiveCorners); editScreen.photoView.invalidate();
        }
    }
}
