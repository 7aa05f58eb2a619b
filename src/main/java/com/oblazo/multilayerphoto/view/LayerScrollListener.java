/*
 * Follows the scrolling of a LayerListView to drive drag reordering. Each onScroll compares the
 * first visible row and the visible count with the previous call. While a cell is being dragged,
 * it updates the neighbours and swaps a crossed neighbour. When scrolling turns idle, it continues
 * edge autoscroll or completes a pending drop.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.AbsListView;

class LayerScrollListener implements AbsListView.OnScrollListener
{
	LayerScrollListener(LayerListView parent)
	{
		listView = parent;

		// -1 means no onScroll yet. The first call copies the current values into these fields, so
		// no change is detected on it.
		prevFirstVisible = -1;
		prevVisibleCount = -1;
	}

	private int prevFirstVisible;
	private int prevVisibleCount;

	final LayerListView listView;

	private int scrollState;
	private void onScrollIdle()
	{
		// Idle handling is skipped until onScroll has reported at least one visible row.
		if (visibleCount <= 0)
			return;
		if (scrollState != SCROLL_STATE_IDLE)
			return;

		// Edge autoscroll takes priority over a pending drop; the drop completes only when
		// autoscroll does not apply.
		if ((listView.cellIsMobile == true) && (listView.autoScrollEnabled == true))
			listView.scrollAtEdge();
		else if (listView.dropPending == true)
			listView.dropHoverCell();
	}

	public void handleTopChange()
	{
		if ((firstVisible != prevFirstVisible) && (listView.cellIsMobile == true) && (listView.mobileItemId != -1))
		{
			listView.updateNeighborViews(listView.mobileItemId);
			listView.swapCrossedNeighbor();
		}
	}

	public void handleBottomChange()
	{
		// Compares the bottom edge, which is first plus count. Moving from first 2 and count 5
		// (edge 7) to first 3 and count 5 (edge 8) counts as a change.
		if ((firstVisible + visibleCount != prevFirstVisible + prevVisibleCount) && (listView.cellIsMobile == true) && (listView.mobileItemId != -1))
		{
			listView.updateNeighborViews(listView.mobileItemId);
			listView.swapCrossedNeighbor();
		}
	}

	private int firstVisible;
	private int visibleCount;
	@Override
	public void onScroll(AbsListView view, int first, int visibleItemCount, int totalItemCount)
	{
		firstVisible = first;
		visibleCount = visibleItemCount;

		if (prevFirstVisible == -1) prevFirstVisible = first;
		if (prevVisibleCount == -1) prevVisibleCount = visibleItemCount;

		handleTopChange();
		handleBottomChange();

		prevFirstVisible = firstVisible;
		prevVisibleCount = visibleCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		// The state is copied onto the list view before the idle check runs.
		listView.scrollState = scrollState;
		onScrollIdle();
	}
}
