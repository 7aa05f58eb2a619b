/*
 * Handles the start and end of the drop animation for a dragged layer item. The list is disabled
 * while the animation runs. At the end, the drag state is cleared, the hidden item is shown again
 * and the layer list is rebuilt.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryManager;

class LayerReorderAnimListener extends AnimatorListenerAdapter
{
	final LayerListView layerList;
	final View view;
	LayerReorderAnimListener(LayerListView _layerList, View _view)
	{
		layerList = _layerList;
		view = _view;
	}
	@Override
	public void onAnimationEnd(Animator animation) 
	{
        // The three ids are reset to -1 and hoverCell to null, so the list no longer holds any
        // drag state.
        layerList.aboveItemId = -1L;
        layerList.mobileItemId = -1L; 
        layerList.belowItemId = -1L; 
        view.setVisibility(View.VISIBLE);
        layerList.hoverCell = null;
        layerList.setEnabled(true);
        layerList.invalidate();
        layerList.owner.refreshLayerList();
        
        // record the change only if the layer order differs from the one at drag start
        if (!layerList.orderAtDragStart.equals(layerList.getLayerOrder()))
		{
			AppState.markModified();
			HistoryManager.push(AppState.getString(R.string.layer_ordering),false);
		}
	}
	@Override
	public void onAnimationStart(Animator animation) 
	{
		// Disabling the list blocks input on it until onAnimationEnd enables it again.
		layerList.setEnabled(false);
	}
}
