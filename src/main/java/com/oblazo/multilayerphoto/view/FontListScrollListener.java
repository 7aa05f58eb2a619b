/*
 * Scroll listener that pages the font list. A user drag sets FontManager's nextPageAllowed flag.
 * Each scroll refreshes the visible, total and first-visible counts, and once the last item is on
 * screen it clears the flag and calls filterFontList.
 */
package com.oblazo.multilayerphoto.view;

import androidx.recyclerview.widget.RecyclerView;

class FontListScrollListener extends RecyclerView.OnScrollListener
{
    final FontManager fontManager;

    FontListScrollListener(FontManager fontManager)
    {
        super();

        this.fontManager = fontManager;
    }

    // scroll state changed
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);

        // The flag is set only by a user drag.
        if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
            fontManager.nextPageAllowed = true;
    }

    // list scrolled
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        fontManager.visibleItemCount = fontManager.layoutManager.getChildCount();
        fontManager.totalItemCount = fontManager.layoutManager.getItemCount();
        fontManager.firstVisibleItem = fontManager.layoutManager.findFirstVisibleItemPosition();

        // Both checks must pass. Clearing the flag before filtering means one drag triggers at
        // most one filterFontList call. Example: 8 visible items starting at 42 of 50 make 50, so
        // it fires.
        if(fontManager.nextPageAllowed)
        if(fontManager.visibleItemCount + fontManager.firstVisibleItem == fontManager.totalItemCount)
        {
            fontManager.nextPageAllowed = false;
            fontManager.filterFontList();
        }
    }
}
