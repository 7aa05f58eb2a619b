/*
 * Tool button that flips the edit screen's moreOptionsOpen flag and shows or hides the
 * more-options panel to match.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;
import app.packs.ViewUtils;

class MoreOptionsToggle extends ToolButtonBase
{
	final MainEditScreen screen;
	MoreOptionsToggle(MainEditScreen _screen, View v, int childId){
		super(v,childId);screen = _screen;}	
	public void onClick(View v)
		{			
			// The flag is flipped first, so the panel's visibility follows the new state.
			screen.moreOptionsOpen = !screen.moreOptionsOpen;
			ViewUtils.setVisible(screen.findViewById(R.id.llMoreOptions),screen.moreOptionsOpen);
		}
}
