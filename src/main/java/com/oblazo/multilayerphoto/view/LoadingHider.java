package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoadingHider implements Response.ErrorListener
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
    public void onErrorResponse(VolleyError asyncResult)
    {
        screen.findViewById(R.id.rlLoading).setVisibility(View.GONE);
    }
}
