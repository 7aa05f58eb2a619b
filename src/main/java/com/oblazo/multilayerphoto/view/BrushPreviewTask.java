/*
 * Builds a filtered preview of a layer on a background task and hands it to the photo view as its
 * overlay bitmap. The filter strength comes from a seek bar, and the "apply_to" parameter chooses
 * between filtering the whole thumbnail and filtering only where the selection mask covers it.
 * When the task finishes and has not been cancelled, the view switches to overlay mode 2 and
 * redraws. Cancelling resets the mode to 0. Both paths reset the progress bar.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.Layer;
import app.layers2.LayerParams;
import app.packs.BitmapEffects;
import app.packs.BitmapUtils;
import app.packs.DialogTask;

class BrushPreviewTask extends DialogTask {

    final MainEditScreen screen;

    /**
     * Added to the seek bar progress to give the strength; -9999 means no seek bar is read and the
     * strength is 0.
     */
    final int baseIndex;

    final LinearLayout layout;

    final LayerParams settings;

    final Layer layer;

    final String filterName;

    BrushPreviewTask(MainEditScreen screen, int baseIndex, LinearLayout layout, LayerParams settings, Layer layer, String filterName) {
        super();
        this.screen = screen;
        this.baseIndex = baseIndex;
        this.layout = layout;
        this.settings = settings;
        this.layer = layer;
        this.filterName = filterName;
    }

    @Override
    protected Integer doInBackground(String... as) {
        try {
            int strength;
            SeekBar seekbar;
            if (this.baseIndex == -9999) {
                strength = 0;
            } else {
                seekbar = (SeekBar) this.layout.findViewById(R.id.sbSize);
                // E.g. a baseIndex of -50 and a progress of 70 give a strength of 20.
                strength = this.baseIndex + seekbar.getProgress();
            }
            // A value of 0 filters the whole thumbnail; any other value limits the result to the
            // selection mask.
            if (this.settings.getInt("apply_to") == 0) {
                this.screen.photoView.overlayBitmap = BitmapEffects.applyNamedFilter(this.layer.thumbnail, this.filterName, strength);
            } else {
                // Filtered result is kept only where the selection mask covers the layer
                Bitmap filtered = BitmapEffects.applyNamedFilter(this.layer.thumbnail, this.filterName, strength);
                Paint paint = new Paint();
                // The mask is first scaled to the current layer's thumbnail size and is then
                // mapped into this layer's thumbnail.
                int j = AppState.document.getCurrentLayer().thumbnail.getWidth();
                int k = AppState.document.getCurrentLayer().thumbnail.getHeight();
                Bitmap bitmap1 = BitmapUtils.createBitmapSafe(j, k);
                if (this.settings.getInt("apply_to") == 2) {
                    // Only with apply_to 2 is the mask drawn through the mask's own color filter.
                    paint.setColorFilter(AppState.selectionMask.getColorFilter());
                }
                Bitmap mask = AppState.selectionMask.bitmap;
                if (mask != null) {
                    BitmapUtils.drawScaledWithPaint(mask, bitmap1, paint);
                }
                Matrix matrix = new Matrix();
                // The inverse of the layer's document matrix is used to place the mask over this
                // layer's thumbnail pixels.
                AppState.document.computeMatrix(this.layer).invert(matrix);
                int i1 = this.layer.thumbnail.getWidth();
                int j1 = this.layer.thumbnail.getHeight();

                Bitmap bitmap2 = BitmapUtils.createBitmapSafe(i1, j1);

                Canvas canvas = new Canvas(bitmap2);

                Paint paint1 = new Paint();
                paint1.setFilterBitmap(true);
                canvas.drawBitmap(bitmap1, matrix, paint1);
                // SRC_IN keeps the filtered pixels only where the mask drawn just before has
                // alpha, and weights them by that alpha.
                paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(filtered, new Matrix(), paint1);

                // The masked result is drawn over a copy of the unfiltered thumbnail, so areas
                // outside the mask keep their original pixels.
                this.screen.photoView.overlayBitmap = BitmapUtils.copyBitmap(this.layer.thumbnail);
                BitmapUtils.drawScaled(bitmap2, this.screen.photoView.overlayBitmap);
            }

        } catch (Exception e) {
            // On any failure the task still returns 0. onPostExecute then shows the overlay only
            // if overlayBitmap is non-null, which may be a bitmap left by an earlier run.
            return 0;
        }
        return 0;
    }

    @Override
    protected void onCancelled() {
        // The screen's photo view may be gone by now; if it exists, its overlay mode drops back to
        // 0.
        if (this.screen.photoView != null) {
            this.screen.photoView.overlayMode = 0;
            this.screen.photoView.invalidate();
        }
        this.screen.setProgressBar(0);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Mode 2 is set only when the screen's task was not cancelled and a preview exists; the
        // task reference and the progress bar are cleared in either case.
        if (!this.screen.cancelableTask.isCancelled() && this.screen.photoView.overlayBitmap != null) {
            this.screen.photoView.overlayMode = 2;
            this.screen.photoView.invalidate();
        }
        this.screen.cancelableTask = null;
        this.screen.setProgressBar(0);
    }

    @Override
    protected void onProgressUpdate(String... as) {
        try {
            // as[1] carries the progress as text; a value that is missing or not a number is
            // ignored.
            int j = Integer.parseInt(as[1]);
            this.screen.setProgressBar(j);
        } catch (Exception e) {
        }
    }
}
