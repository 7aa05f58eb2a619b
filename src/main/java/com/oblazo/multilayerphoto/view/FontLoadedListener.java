/*
 * Receives a font catalog string from a Volley request. It hides the loading view, stores the text
 * in the manager's fontListJson and asks the manager to refilter its list.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.android.volley.Response;

import com.oblazo.multilayerphoto.R;

class FontLoadedListener implements Response.Listener {

    final FontManager manager;

    FontLoadedListener (FontManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to String, so a response of any other type throws
        // ClassCastException here.
        showCatalog((String) response);
    }

    public void showCatalog(String catalog) {

        manager.findViewById(R.id.rlLoading).setVisibility(View.GONE);

        // Stored before filterFontList runs, so the filter works on the new catalog.
        manager.fontListJson = catalog;

        manager.filterFontList();
    }
}
