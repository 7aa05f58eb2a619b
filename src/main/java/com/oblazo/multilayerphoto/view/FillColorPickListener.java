package com.oblazo.multilayerphoto.view;

import yuku.ambilwarna.AmbilWarnaDialog;

import app.layers.AppState;

import com.oblazo.multilayerphoto.R;

class FillColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

	final ColorPickerOpener holder;

	FillColorPickListener (ColorPickerOpener holder) {
		this.holder = holder;
	}

	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {
		// The color is kept in AppState.fillColor before the fill starts.
		AppState.fillColor = color;

		// tint the layer bitmap based on it's selection bitmap.
		new FillSelectionTask ( this, holder.screen.context, holder.screen.getString(R.string.processing), color);
	}

	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
		
	}
}
