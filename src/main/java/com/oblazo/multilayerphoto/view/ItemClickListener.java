/*
 * Click handler for one entry of a LocalFileListAdapter; it opens the item at the index captured
 * when the handler was built.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import app.packs.ToolButtonBase;

class ItemClickListener extends ToolButtonBase {
    final LocalFileListAdapter parent;

    final int index;

    ItemClickListener(LocalFileListAdapter parent, View view, int index) {
        super(view);
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        this.parent.openItem(this.index);
    }
}
