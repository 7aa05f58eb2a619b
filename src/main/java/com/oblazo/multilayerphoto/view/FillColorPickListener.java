package com.oblazo.multilayerphoto.view;

import app.colorpicker.ColorPickListener;
import yuku.ambilwarna.l_2;

import app.layers.AppState;

import com.oblazo.multilayerphoto.R;

class FillColorPickListener implements ColorPickListener {

	final ColorPickerOpener holder;

	FillColorPickListener (ColorPickerOpener holder) {
		this.holder = holder;
	}

	@Override
	public void onColorChanged(l_2 dialog, int color) {
		// The color is kept in AppState.lastColor before the fill starts.
		AppState.lastColor = color;

		// tint the layer bitmap based on it's selection bitmap.
		new FillSelectionTask ( this, holder.screen2.context, holder.screen2.getString(R.string.processing), color);
	}

	@Override
	public void onCancel(l_2 dialog) {
		
	}
}
