/*
 * Turns canvas gestures into either view navigation or edits to the current layer. A double tap
 * refits the view, or resets the layer or group placement. A long press in mode 1 selects the
 * topmost layer under the finger and schedules a scroll of the layer list. A scroll pans the view
 * matrix or moves the layer or its group. Flags on the shared view (cached bitmap, touch disabled,
 * handle dragging) and AppState (busy, mode or type, layer id 0) pick the branch each time.
 */
package com.oblazo.multilayerphoto.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerDocument;
import app.layers2.LayerParams;
import app.packs.BitmapUtils;

public class CanvasGestureListener
implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	public CanvasGestureListener(SuperImageViewML parent) { view = parent; }

	final SuperImageViewML view;

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		Layer layer = AppState.document.getCurrentLayer();
		// If any of these holds (cached bitmap shown, busy, layer id 0, mode 3 or 22, touch
		// disabled), the layer is not edited and the tap only refits the view.
		if ((view.cachedBitmap != null) || (AppState.isBusy() == true) || (layer.layerId == 0) || (AppState.getMode() == 3) || (AppState.getMode() == 22) || (view.touchDisabled == true))
		{
			view.fitImage();
			return false;
		}
		// A locked group shows a hint and consumes the tap before anything is marked modified.
		if (LayerOps.isGroupLocked(layer) == true)
		{
			view.showLayerLockHint();
			return true;
		}
		AppState.markModified();

		int groupId = layer.group;
		if (groupId > 0)
		{
			double[] coords = LayerOps.getGroupCenter(groupId);
			// Moves the group by the negative of its centre at scale 1; a centre at (120, -40)
			// shifts the group by (-120, 40), so the centre lands on the origin.
			LayerOps.transformGroup(layer.group, 0, 1, -(float)coords[0], -(float)coords[1]);
		}
		else
		{
			layer.posX = 0;
			layer.posY = 0;
			if (layer.thumbnail != null)
			{
				// fit the layer inside the background layer
				float bx = AppState.document.getBackgroundLayer().thumbnail.getWidth();
				float by = AppState.document.getBackgroundLayer().thumbnail.getHeight();
				float tx = layer.thumbnail.getWidth();
				float ty = layer.thumbnail.getHeight();

				// Picks the smaller of the two ratios so both sides fit. With a 1000x500
				// background and a 200x200 thumbnail, the ratios are 5 and 2.5, so the scale is
				// 2.5 and the layer becomes 500x500.
				layer.scaleX = Math.min(bx / tx, by / ty);
				layer.scaleY = layer.scaleX;

				// History is pushed only in this thumbnail branch. The group move and a position
				// reset without a thumbnail are not recorded here.
				HistoryManager.push(AppState.getString(R.string.layer_placement), false);
			}
		}
		view.invalidate();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) { return false; }

	@Override
	public boolean onDown(MotionEvent arg0) { return true; }

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) { return false; }

	@Override
	public void onLongPress(MotionEvent e)
	{
		MainEditScreen screen = (MainEditScreen)view.context;
		// Long press acts only in mode 1 and only while no cached bitmap is shown.
		if ((view.cachedBitmap != null) || (AppState.getMode() != 1))
			return;

		// Find topmost layer at touch point and switch selection to it
		int index = view.findLayerAt(e);
		// An index of -1 means no layer was hit, and selection stays unchanged.
		if (index > -1)
		{
			int layerId = AppState.document.getLayer(index).layerId;
			screen.setActiveLayer(layerId);
			// Scroll the list to the selected position so it is visible
			final LayerListView list = (LayerListView)screen.findViewById(R.id.dlvLayers);
			if (list != null)
				list.postDelayed(new ScrollToPositionRunnable(this, list, index), 50);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, final float dx, final float dy)
	{
		// Handle panning and moving at canvas level
		LayerDocument document = AppState.document;
		LayerParams params = AppState.getParams();
		// While any handle drag (gradient start or end, edge, point) is active, the scroll belongs
		// to that drag, and this method only redraws.
		boolean notDragging =
			(view.gradientStartDragging == false)
			&& (view.gradientEndDragging == false)
			&& (view.edgeDragging == false)
			&& (view.pointDragging == false);
		if (notDragging == true)
		{
			// These are the same lock-out conditions as for double tap, but they read the params
			// type instead of AppState's mode.
			if ((view.cachedBitmap != null) || (document.getCurrentLayerId() == 0) || (AppState.isBusy() == true) || (params.getType() == 3) || (params.getType() == 22) || (view.touchDisabled == true))
			{
				// move the image (pan)
				view.viewMatrix.postTranslate(-dx, -dy);
			}
			else
			{
				// move the current layer
				Layer layer = AppState.document.getCurrentLayer();
				boolean locked = LayerOps.isGroupLocked(layer);
				if (locked == true)
				{
					view.showLayerLockHint();
					return true;
				}
				view.layerPlacing = true;
				AppState.markModified();
				// map the scroll distance through the view matrix
				float[] points = BitmapUtils.mapPoints(new float[] { 0, 0, dx, dy }, view.viewMatrix, true);
				float transX = points[2] - points[0];
				float transY = points[3] - points[1];
				int groupId = layer.group;
				if (groupId > 0)
				{
					LayerOps.transformGroup(groupId, 0, 1, -transX, -transY);
				}
				else
				{
					layer.posX -= transX;
					layer.posY -= transY;
				}
			}
		}
		view.invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) { return false; }

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) { return false; }
}
