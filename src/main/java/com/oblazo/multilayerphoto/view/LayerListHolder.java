/*
 * Holds a raw, untyped list of layers tied to an OverlayState owner.
 */
package com.oblazo.multilayerphoto.view;

import java.util.ArrayList;

public class LayerListHolder {
	LayerListHolder(OverlayState owner) {
		this.owner = owner;
		layers = new ArrayList();
	}

	final OverlayState owner;
	ArrayList layers;
}
