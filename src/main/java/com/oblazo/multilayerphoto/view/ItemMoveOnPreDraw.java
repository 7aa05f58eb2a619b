package com.oblazo.multilayerphoto.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

class ItemMoveOnPreDraw implements ViewTreeObserver.OnPreDrawListener
{
	final LayerListView layerList;
	final ViewTreeObserver observer;
	final long itemId;
	final int offset;
	final int targetTop;
	ItemMoveOnPreDraw(LayerListView _layerList, ViewTreeObserver _observer, long _itemId, int _offset, int _top)
	{
		layerList = _layerList;
		observer = _observer;
		itemId = _itemId;
		offset = _offset;
		targetTop = _top;
	}
	/*
	 * Once the list has laid out the moved item, shift it back to the 
	 * given top coordinate and animate it into its new place
	 */
	public boolean onPreDraw() 
	{
		// Removed first, so this runs for one frame only and not on every draw.
		observer.removeOnPreDrawListener(this);
		View v = layerList.getViewForId(itemId);
		// The offset is added once per move, alongside the running drag total.
		layerList.totalOffset += offset; // accumulate the drag offset
		// Example: targetTop 300 and new top 360 give delta -60, so the item first appears at its
		// old spot.
		int delta = targetTop - v.getTop();
		v.setTranslationY(delta);
		// now start the animation to 0 from delta
		ObjectAnimator anim = 
			    ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0);
			anim.setDuration(100); // 100ms
			anim.start();			
		// Returning true lets the current frame draw.
		return true;
	}	
}
