/*
 * Caches a list row's title, icon and delete icon views for reuse.
 */
package com.oblazo.multilayerphoto.view;

import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder {

    TextView title;
    ImageView icon;
    ImageView deleteIcon;
}
