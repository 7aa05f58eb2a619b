/*
 * Handles confirming a selection extract after a premium gate unlocks: it sets
 * AppState.extractPending, logs the click, then starts a DuplicateAndEraseTask.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.ui.PremiumGate;

import com.oblazo.multilayerphoto.R;

class ExtractSelectionOkAction extends PremiumGate {

	final MainEditScreen  screen;
	
	ExtractSelectionOkAction (MainEditScreen  screen) {
		super(screen);
		this.screen = screen;
	}
		
	@Override
	public void onUnlocked() {

		AppState.extractPending = true;

		// The click is logged before the task starts, so it is recorded even if processing fails.
		screen.logUserAction("user_action", "click", "extract_selection_ok", 1L);

		new DuplicateAndEraseTask ( this,
				screen.context, screen.getString(R.string.processing));
	}
}
