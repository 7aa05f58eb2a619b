/*
 * Feeds LayerListView from the same ArrayList the view reorders, so each getView reflects the
 * current order and document state. A row is an ImageView, reused from convertView when possible,
 * 64 dp tall with 4 dp padding. It shows a bitmap chosen by layer type, is tinted when it is the
 * current layer, and is hidden while it is the layer being dragged.
 */
package com.oblazo.multilayerphoto.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import app.layers.AppState;
import app.layers2.Layer;

/**
 * One thumbnail row per layer of LayerListView, index 0 (the top layer) first. The item id is the
 * layer id, so ids stay with their layers while rows are swapped. The current layer's row is
 * highlighted.
 */
class LayerListAdapter extends BaseAdapter {

    final LayerListView list;
    final ArrayList<Layer> items;

    LayerListAdapter(LayerListView list, ArrayList<Layer> items) {
        this.list = list;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // LayerListView finds rows by these ids, so each layer's id must differ from every
        // other's.
        return items.get(position).layerId;
    }

    @Override
    public boolean hasStableIds() {
        // Declares that an id keeps meaning the same layer across notifyDataSetChanged, which
        // matches getItemId returning layer ids.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView row = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        // density converts dp to pixels; for example, at density 2.0 a row is 128 px tall with 8
        // px padding on each side.
        float density = parent.getResources().getDisplayMetrics().density;
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        row.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = (int) (4 * density);
        row.setPadding(padding, padding, padding, padding);

        Layer layer = items.get(position);
        Bitmap thumbnail;
        // Types 2, 3 and 4 render a fresh bitmap on every bind; any other type uses the stored
        // thumbnail.
        switch (layer.type) {
            case 2: thumbnail = layer.renderText(); break;
            case 3: thumbnail = layer.renderShape(); break;
            case 4: thumbnail = layer.renderVector(); break;
            default: thumbnail = layer.thumbnail; break;
        }
        row.setImageBitmap(thumbnail);
        // Compared with the document on every bind, so notifyDataSetChanged after the current
        // layer changes moves the tint.
        row.setBackgroundColor(layer.layerId == AppState.document.getCurrentLayerId() ? 0x801E88E5 : 0);
        // The dragged layer's row stays empty while its hover cell is shown over the list.
        row.setVisibility(layer.layerId == list.mobileItemId ? View.INVISIBLE : View.VISIBLE);
        return row;
    }
}
