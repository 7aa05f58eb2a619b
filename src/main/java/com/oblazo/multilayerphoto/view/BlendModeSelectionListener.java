/*
 * Stores the list position picked in an AdapterView as the shared "blend_mode" parameter, and
 * falls back to 0 when the selection is cleared.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.AdapterView;

import app.layers.AppState;

class BlendModeSelectionListener implements AdapterView.OnItemSelectedListener {
    final MainEditScreen screen;

    BlendModeSelectionListener(MainEditScreen parent) {
        this.screen = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
        // The position itself is the stored mode, so the list order must match the numbering that
        // ControlPoint passes to getBlendMode.
        AppState.getParams().putInt("blend_mode", position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
        AppState.getParams().putInt("blend_mode", 0);

    }
}
