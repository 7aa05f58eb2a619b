/*
 * RecyclerView adapter listing FontInfo entries, each with a name, a preview image, an info button
 * and a download button. Every row shares the same two click listeners. Each button carries its
 * row position as a tag, so a listener can tell which font was tapped.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.FontManager;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter {
    
    private List fonts;
    private View.OnClickListener infoClickListener;
    private View.OnClickListener downloadClickListener;

    public FontListAdapter (List fonts,
                              View.OnClickListener infoClickListener,
                              View.OnClickListener downloadClickListener) {
        this.fonts = fonts;
        this.infoClickListener = infoClickListener;
        this.downloadClickListener = downloadClickListener;
    }
    
    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontHolder = (FontViewHolder) holder;
        bindFont(fontHolder, position);

    }

    public void    bindFont (final FontViewHolder fontHolder,
                                         final int position) {

            // Tags are rewritten on each bind because a recycled holder may have shown another
            // position.
            fontHolder.infoButton.setTag(position);
            fontHolder.downloadButton.setTag(position);
    
            fontHolder.infoButton.setOnClickListener(infoClickListener);
            fontHolder.downloadButton.setOnClickListener(downloadClickListener);
        
        FontInfo font = (FontInfo) fonts.get(position);
        
        fontHolder.nameText.setText(font.label);
        // FontManager.loadFamilyImage fills this row's preview for the font.
        FontManager.loadFamilyImage(font, fontHolder.previewImage);
    }


    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView adds the row itself, and parent is still
        // passed so that its layout params apply.
        View            view = inflater.inflate       (
                      R.layout.list_of_fonts__item,parent,false);

          FontViewHolder holder = new  FontViewHolder(this, view);

          return holder;

    }
}
