/*
 * Editor action listener that starts the font manager's search when the keyboard's search action
 * fires.
 */
package com.oblazo.multilayerphoto.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchSubmitListener implements TextView.OnEditorActionListener
{
	final FontManager fontManager;
	SearchSubmitListener(FontManager _fontManager){fontManager = _fontManager;}
	public boolean 	onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
	    {
	    	fontManager.onSearch();	        
	    	// Returning true consumes the search action; any other action returns false, so its
	    	// default handling still runs.
	    	return true;
	    }
	    return false;
	}	
}
