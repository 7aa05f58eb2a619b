/*
 * Holds one font row's views, looked up once when FontListAdapter creates the holder, so each bind
 * only sets text, image, tags and listeners.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblazo.multilayerphoto.R;

class FontViewHolder extends
 
                  RecyclerView.ViewHolder {
    
                       public ImageView previewImage;
                       public ImageView infoButton;
                       public ImageView downloadButton;
                       public TextView  nameText;
    
    /**
     * Back reference to the adapter that created this holder.
     */
    final FontListAdapter adapter;

public FontViewHolder(FontListAdapter adapter, View itemView) {
    
    super(itemView);
    this.adapter = adapter;
    
    previewImage   = itemView.findViewById(R.id.ivImage);
    nameText       = itemView.findViewById(R.id.tvText     );
    infoButton     = itemView.findViewById(R.id.ivInfo  );
    downloadButton = itemView.findViewById(R.id.ivDownload);
    
    }

}
