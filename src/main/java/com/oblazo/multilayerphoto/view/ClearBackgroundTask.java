package com.oblazo.multilayerphoto.view;

import android.widget.ImageView;

class ClearBackgroundTask implements Runnable
{
	final SuperImageViewML superView;
	final ImageView target;
	ClearBackgroundTask(SuperImageViewML _superView,ImageView _target)
	{
		superView = _superView; // access SuperView for state
		target = _target; // view whose background is cleared, may be null
	}
	public void run()
	{
		// Fully transparent background; a null target still resets the rotate hint flag.
		if (target!=null) {target.setBackgroundColor(0x00000000);}
		superView.rotateHintShown = false;
	}	
}
