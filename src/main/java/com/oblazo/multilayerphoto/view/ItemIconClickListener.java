/*
 * Click listener for the icon of a local file list row; a tap calls LocalFileListAdapter.openItem
 * with the position given at construction.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class ItemIconClickListener extends ToolButtonBase
{
	ItemIconClickListener(final LocalFileListAdapter owner, View itemView, int position)
	{
		super(itemView);
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Adapter that owns the rows and performs the open.
	 */
	final LocalFileListAdapter owner;
	/**
	 * Position is fixed when built; clicks always open that item.
	 */
	final int position;

	@Override
	public void onClick(View view)
	{
		owner.openItem(position);
	}
}
