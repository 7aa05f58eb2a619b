/*
 * Tool button that toggles the edit screen's elastic scale between off and on. Each tap reads the
 * current elasticScale and passes the opposite value to setElasticity.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class ElasticityToggleClickListener extends ToolButtonBase {
    final MainEditScreen screen;

    ElasticityToggleClickListener(MainEditScreen screen, View parent, int childId) {
        super(parent, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
	    // Flips elasticity between 0 and 1. Only an exact 0 switches to 1; any other value
	    // switches to 0.
	    this.screen.setElasticity(this.screen.elasticScale == 0.0F ? 1.0F : 0.0F);
    }
}
