/*
 * Fills the current selection with one color on a target layer in the background. It scales the
 * selection mask to the background layer's thumbnail size, tints the result, maps it through the
 * inverse of the target layer's document matrix, and draws it into the target's thumbnail. The
 * thumbnail is then saved, a history entry is pushed and the document is marked modified.
 * onFinished refreshes the layer list, redraws the photo view and switches the screen's mode.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.layers.AppState;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;

import com.oblazo.multilayerphoto.R;

class FillSelectionTask extends BackgroundWorker {

	final FillColorPickListener owner;
	
	/**
	 * The fill color, the same value the listener also stores in AppState.fillColor.
	 */
	final int color;
	
	FillSelectionTask (
			FillColorPickListener owner, final Context context, final String progressText, int color) {
		
		super(context, progressText);
		
		this.owner = owner;
		
		this.color = color;
	}
	
	@Override
	public Integer runInBackground() {

		BitmapUtils.createFilledBitmap(8, 8, color);
		
		Paint bilinearPaint = new Paint();
		bilinearPaint.setFilterBitmap(true);
		
		// draw the selection on this and tint
		Bitmap tmp = BitmapUtils.createBitmapSafe(AppState.document.getBackgroundLayer().thumbnail.getWidth(), AppState.document.getBackgroundLayer().thumbnail.getHeight());
		// With no selection mask the temporary bitmap is tinted as it was created.
		Bitmap selectionBitmap = AppState.selectionMask.bitmap;
		if (selectionBitmap != null) {
			BitmapUtils.drawScaledWithPaint(selectionBitmap, tmp, bilinearPaint);
		}
		Bitmap tintedSelection = BitmapUtils.tintBitmap(tmp, color);
		
		// draw the tinted selection onto the target layer
		
		Matrix m = new Matrix();
		Matrix m2 = AppState.document.computeMatrix(owner.holder.colorTarget);
		// The inverse of the target's matrix is written into m, so the tinted image, which has the
		// background's size, lands in the target thumbnail's own coordinates.
		m2.invert(m);
		Canvas canvas = new Canvas(owner.holder.colorTarget.thumbnail);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(tintedSelection, m, paint);
		
		// Saving comes after drawing so the stored thumbnail already holds the fill when the
		// history entry is pushed.
		owner.holder.colorTarget.saveThumbnail();
	
		HistoryManager.push(owner.holder.screen.getString(R.string.fill_selection), true);
		
		AppState.markModified();

		// The result is always 0 and onFinished does not read it.
		return 0;
	}

    @Override
    public void onFinished(Integer result) {
        owner.holder.screen.refreshLayerList();
        owner.holder.screen.photoView.invalidate();
        owner.holder.screen.switchMode(1);
    }
}
