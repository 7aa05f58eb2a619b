/*
 * Handles two-finger rotation for SuperImageViewML. onRotate checks several guards in turn: a
 * cached bitmap, current layer id 0, the busy state, modes 3 and 22, disabled touch, a locked
 * group and the rotate setting. It shows a hint for the last two. Only after all of them pass does
 * it mark the document modified and turn the current layer or its group by the rotation.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;
import app.layers2.LayerDocument;
import app.packs.RotationGestureDetector;
import app.packs.RotationListener;

/**
 * Rotation handler: turns the current layer, or its whole group, by the gesture angle.
 */
public class LayerRotateListener implements RotationListener {

	final SuperImageViewML view;

	public LayerRotateListener (SuperImageViewML view) {
		this.view = view;
	}

	@Override
	public boolean onRotate(RotationGestureDetector detector) {

		LayerDocument document = AppState.document;

		// Every path returns true, so the gesture is consumed even when nothing rotates.
		if (view.cachedBitmap != null || document.getCurrentLayerId () == 0) {

			return true;
		}

		// don't do this during certain modes
		if (AppState.isBusy () || AppState.getMode() == 3 || AppState.getMode() == 22 ||
				this.view.touchDisabled) {

			return true;
		}

		Layer layer = document.getCurrentLayer();

		if (LayerOps.isGroupLocked (layer)) {

			view.showLayerLockHint ();

			return true;
		}

		// don't do this unless ROTATE is checked
		if (AppState.rotateAllowed == false) {

			// show hint
			this.view.showRotateHint();

			return true;
		}

		// The placing flag is set and the change announced before the transform is applied.
		this.view.layerPlacing = true;
		AppState.markModified();

		// Taken from the view's rotationDetector rather than the detector argument, and applied as
		// an increment on each call.
		float angleIncrement = view.rotationDetector.getRotation();

		// A layer with group > 0 turns its whole group; the scale argument of 1 keeps size
		// unchanged.
		if (layer.group > 0) {
			
			LayerOps.transformGroup (layer.group, angleIncrement, 1, 0, 0);

		} else {

			LayerOps.zoomLayer (layer, angleIncrement, 1);
		}
	
		// Redraws the view so the turned layer shows at once.
		view.invalidate ();			

		return true;
	}
}
