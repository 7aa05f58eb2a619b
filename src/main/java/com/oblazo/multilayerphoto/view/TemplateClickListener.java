/*
 * On click, stores the template index as "template_id", shows the row and column controls only for
 * template 0, and redraws the photo view so it reflects the choice.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.ViewUtils;

class TemplateClickListener implements View.OnClickListener {

    final MainEditScreen screen;

    final int index;

    TemplateClickListener(MainEditScreen parent, int i) {
        this.screen = parent;
        this.index = i;
    }

    @Override
    public void onClick(View view) {
        AppState.getParams().putInt("template_id", this.index);


        ViewUtils.setVisible(this.screen.findViewById(R.id.layoutRows), this.index == 0);
        ViewUtils.setVisible(this.screen.findViewById(R.id.layoutCols), this.index == 0);
        this.screen.photoView.invalidate();
    }
}
