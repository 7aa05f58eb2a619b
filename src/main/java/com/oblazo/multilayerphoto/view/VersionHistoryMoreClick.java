/*
 * Click handler on the about screen that hides the "more" link and calls loadVersionHistory with
 * 0.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

class VersionHistoryMoreClick implements View.OnClickListener
{
    final AboutScreen screen;

    VersionHistoryMoreClick(AboutScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onClick(View view)
    {
        screen.findViewById(R.id.tvVersionHistoryMore).setVisibility(View.GONE);
        screen.loadVersionHistory(0);
    }
}
