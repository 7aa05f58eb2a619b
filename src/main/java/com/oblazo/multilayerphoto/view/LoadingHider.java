/*
 * Volley error listener bound to a FontManager. Its one effect is to take the rlLoading view off
 * screen, so that a failed request does not leave the loader showing.
 */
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
     * Hides the loading overlay whatever the error is.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        screen.findViewById(R.id.rlLoading).setVisibility(View.GONE);
    }
}
