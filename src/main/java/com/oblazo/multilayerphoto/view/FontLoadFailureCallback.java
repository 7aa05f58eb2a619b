/*
 * Volley error listener tied to a FontManager. Its handler is empty, so a failed request is
 * dropped without any notice.
 */
package com.oblazo.multilayerphoto.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FontLoadFailureCallback implements Response.ErrorListener {
    final FontManager manager;

    FontLoadFailureCallback(FontManager parent) {
        this.manager = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
