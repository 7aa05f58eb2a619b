/*
 * Wraps one view through ToolButtonBase's single-argument constructor and keeps the
 * FileManagerScreen whose showWorkgroupDialog each click calls.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class WorkgroupClickListener extends ToolButtonBase
{
	final FileManagerScreen screen;
	WorkgroupClickListener(FileManagerScreen _screen,View view)
	{
		super(view);
		screen = _screen;
	}
	public void onClick(View v)
	{
		// A click only opens the workgroup dialog; no directory is changed here.
		screen.showWorkgroupDialog();
	}
}
