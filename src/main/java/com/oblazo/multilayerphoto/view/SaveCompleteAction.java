/*
 * Premium gate for the edit screen: once unlocked, it sets the global unlocked flag and then
 * applies the screen's changes.
 */
package com.oblazo.multilayerphoto.view;

import app.layers.AppState;
import app.ui.PremiumGate;

class SaveCompleteAction extends PremiumGate
{
	final MainEditScreen screen;
	SaveCompleteAction(MainEditScreen _screen)
	{
		super(_screen);
		screen = _screen;
	}
	
	public void onUnlocked()
	{
		AppState.unlocked = true;
		screen.applyChanges();	
	}
}
