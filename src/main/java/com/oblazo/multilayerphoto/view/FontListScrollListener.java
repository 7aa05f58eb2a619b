package com.oblazo.multilayerphoto.view;

import androidx.recyclerview.widget.RecyclerView;

import s0.y_2;

class FontListScrollListener extends y_2
{
    final FontManager fontManager;

    FontListScrollListener(FontManager fontManager)
    {
        super();

        this.fontManager = fontManager;
    }

    // scroll state changed
    @Override
    public void a(RecyclerView recyclerView, int newState)
    {
        super.a(recyclerView, newState);

        // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the flag is set only by a user drag.
        if(newState == 1)
            fontManager.initialized = true;
    }

    // list scrolled
    @Override
    public void b(RecyclerView recyclerView, int dx, int dy)
    {
        super.b(recyclerView, dx, dy);

        fontManager.spareCountR = fontManager.layoutManager.I();
        fontManager.spareCountS = fontManager.layoutManager.X();
        fontManager.spareCountQ = fontManager.layoutManager.T1();

        // filterFontList runs once when the counts match. The flag is then cleared, so it runs
        // again only after the next drag.
        if(fontManager.initialized)
        if(fontManager.spareCountR + fontManager.spareCountQ == fontManager.spareCountS)
        {
            fontManager.initialized = false;
            fontManager.filterFontList();
        }
    }
}
