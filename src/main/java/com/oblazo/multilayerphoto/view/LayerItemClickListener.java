/*
 * Makes the tapped row's layer the active one in the layer list's owner.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.AdapterView;

class LayerItemClickListener implements AdapterView.OnItemClickListener {
    final LayerListView list;
    LayerItemClickListener(LayerListView list) { this.list = list; }

    /**
     * The position indexes list.items.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The layer is chosen by its layerId, not by the row position.
        list.owner.setActiveLayer(list.items.get(position).layerId);
    }
}
