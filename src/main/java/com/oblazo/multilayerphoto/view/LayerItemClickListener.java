package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes the tapped layer active.
 */
class LayerItemClickListener implements AdapterView.OnItemClickListener {
    final LayerListView list;
    LayerItemClickListener(LayerListView list) { this.list = list; }

    /**
     * Position i indexes list.items, and the owner must be a MainEditScreen for the cast.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((MainEditScreen) list.owner).setActiveLayer(list.items.get(i).layerId);
    }
}
