package com.oblazo.multilayerphoto.view;

import android.widget.ImageView;

class ClearHighlightTask implements Runnable
{
	final SuperImageViewML superView;
	final ImageView target;
	ClearHighlightTask(SuperImageViewML _superView,ImageView _target)
	{
		superView = _superView; // access SuperView for state
		target = _target; // view whose background is set, may be null
	}
	public void run()
	{
		// Quarter-opaque black tint; a null target skips it but the lock hint flag is still reset.
		if (target!=null) {target.setBackgroundColor(0x40000000);}
		superView.lockHintShown = false;
	}	
}
