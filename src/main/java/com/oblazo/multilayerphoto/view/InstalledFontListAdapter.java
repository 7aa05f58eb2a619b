/*
 * Backs a list of installed fonts offered for removal. Each getView call inflates a fresh row,
 * sets its text to the font name at that position and attaches a DeleteFileClick that holds this
 * adapter, the name and the position. Names are read from the items field, which holds the same
 * list given to ArrayAdapter.
 */
package com.oblazo.multilayerphoto.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import java.util.ArrayList;

/**
 * Lists font names as strings, each row with its own delete button.
 */
class InstalledFontListAdapter extends ArrayAdapter {

    FontManager fontManager;
    /**
     * Raw list; every element is cast to String in getView, so it must hold only strings.
     */
    ArrayList items;

    public InstalledFontListAdapter(FontManager fontManager, ArrayList items) {
        // getView inflates its own row, so the resource id passed here is not used for rows.
        super(fontManager.context, -1, items);
        this.fontManager = fontManager;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = fontManager.getLayoutInflater();
        // convertView is ignored, so a new row is inflated on every call.
        View view = inflater.inflate(R.layout.list_of_fonts_to_uninstall__item, parent, false);
        TextView tvText = (TextView) view.findViewById(R.id.tvText);
        String text = (String) items.get(position);
        tvText.setText(text);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        // A new listener is built on every call, which ties each delete button to the name and
        // position of the row just built.
        ivDelete.setOnClickListener(new DeleteFileClick(this, text, position));
        return view;
    }
}
