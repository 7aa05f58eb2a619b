/*
 * Supplies the rows of a blend-mode spinner, where each row shows the label and the icon found at
 * the same index of two parallel arrays. Both the closed spinner and its open dropdown go through
 * buildView, so the two look the same. Each call inflates a new row from
 * menu_edit__paint_blend_spinner and fills its text and image views.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

class BlendModeSpinnerAdapter extends ArrayAdapter {
    private Context context;

    /**
     * Read by position in buildView together with icons, so icons needs at least as many entries
     * as labels.
     */
    private String[] labels;
    private Integer[] icons;

    public BlendModeSpinnerAdapter(MainEditScreen screen, Context context, int resource, String[] objects, Integer[] icons) {


        // The superclass gets the same array as labels, so the item count it reports follows
        // labels.length; the layout and text id match the ones buildView inflates.
        super(context, R.layout.menu_edit__paint_blend_spinner, R.id.tvText, objects);
        this.context = context;
        this.labels = objects;
        this.icons = icons;
    }

    public View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the passed convertView is not reused.
        View rowView = inflater.inflate(R.layout.menu_edit__paint_blend_spinner, parent, false);
        // 3. Get icon & title views from the rowView
        TextView tvText = (TextView) rowView.findViewById(R.id.tvText);
        ImageView ivImage = (ImageView) rowView.findViewById(R.id.ivImage);
        // 4. Set the text for textView
        tvText.setText(this.labels[position]);
        ivImage.setImageResource(icons[position]);
        // 5. return rowView
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Sharing buildView with getView keeps the dropdown rows identical to the selected row.
        return buildView (position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent);
    }
}
