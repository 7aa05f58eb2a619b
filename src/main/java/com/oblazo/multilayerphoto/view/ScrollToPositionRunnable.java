/*
 * Smoothly scrolls a LayerListView to one position when posted, ignoring any exception the scroll
 * throws.
 */
package com.oblazo.multilayerphoto.view;

class ScrollToPositionRunnable implements Runnable
{
	ScrollToPositionRunnable(CanvasGestureListener owner, LayerListView listView, int position)
	{
		this.owner = owner;
		this.listView = listView;
		this.position = position;
	}

	final CanvasGestureListener owner;
	final LayerListView listView;
	final int position;

	@Override
	public void run()
	{
		// A failed scroll is dropped on purpose, so a delayed post cannot crash the caller.
		try
		{
			listView.smoothScrollToPosition(position);
		}
		catch (Exception e)
		{
		}
	}
}
