package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.AdapterView;

class LayerLongClickListener implements AdapterView.OnItemLongClickListener
{
	final LayerListView layerList;
	LayerLongClickListener(LayerListView _layerList){layerList = _layerList;}
	/*
	 *  On long click, lift the layer item under the touch point so the 
	 *  user can drag it to a new position 
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v,
								   int pos, long id) 
	{
		layerList.totalOffset = 0; // reset the drag offset
		
		
		// The item is found from the stored touch-down point, not from pos.
		int itemPos = layerList.pointToPosition(layerList.downX,layerList.downY);
		// Child views are indexed from the first visible row, so the list position is offset by
		// it.
		int childIndex = itemPos - layerList.getFirstVisiblePosition();
		View selectedView = layerList.getChildAt(childIndex); 

		// The drag follows the item id, because item positions change while the item moves.
		layerList.mobileItemId = layerList.getAdapter().getItemId(itemPos);
		
		// build the floating copy of the pressed item
		layerList.hoverCell = layerList.createHoverCell(selectedView);
		selectedView.setVisibility(View.INVISIBLE); // show drop target
		
		layerList.cellIsMobile = true;
		layerList.updateNeighborViews(layerList.mobileItemId); // track the items next to the dragged one
		
		// Returning true consumes the long click, so no normal click follows it.
		return true;
	}
}
