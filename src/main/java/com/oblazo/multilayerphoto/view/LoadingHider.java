package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import s1.d0_2;
import s1.w_2;

class LoadingHider implements w_2
{
    final FontManager screen;

    LoadingHider(FontManager screen)
    {
        this.screen = screen;
    }

    /**
     * Hides the loading overlay whatever the async result holds.
     */
    @Override
    public void a(d0_2 asyncResult)
    {
        screen.findViewById(R.id.rlLoading).setVisibility(View.GONE);
    }
}
