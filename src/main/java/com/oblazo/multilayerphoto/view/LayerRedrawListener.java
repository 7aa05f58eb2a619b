/*
 * Animator update listener that invalidates the layer list on each animation frame, so the list
 * redraws as the animated value changes.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.ValueAnimator;

class LayerRedrawListener implements ValueAnimator.AnimatorUpdateListener
{
	final LayerListView layerList;
	LayerRedrawListener(LayerListView _layerList){layerList = _layerList;}
	public void onAnimationUpdate(ValueAnimator a) 
	{
		layerList.invalidate();
	}
}
