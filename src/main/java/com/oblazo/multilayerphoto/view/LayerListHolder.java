package com.oblazo.multilayerphoto.view;

import java.util.ArrayList;

public class LayerListHolder {
	LayerListHolder(OverlayState x) {
		owner = x;
		// Starts empty; raw ArrayList, so element types aren't checked.
		layers = new ArrayList();
	}

	final OverlayState owner;
	ArrayList layers;
}
