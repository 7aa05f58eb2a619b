/*
 * Click handler for the icon of a file list row. It keeps the adapter and the row position and
 * forwards every tap to FileListAdapter.openItem.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

/**
 * A tap opens the item at the position captured when the holder was built.
 */
class FileIconClickListener extends ToolButtonBase
{
    final FileListAdapter owner;

    /**
     * Fixed at construction, so a tap opens the right item only while the row still stands for
     * this position.
     */
    final int position;

    FileIconClickListener(FileListAdapter owner, View itemView, int position)
    {
        super(itemView);

        this.owner = owner;

        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        owner.openItem(position);
    }
}
