/*
 * Fills the font picker grid: each cell shows a FontItem's preview bitmap and name, and a click
 * selects that font through FontItemClickListener. Cells are reused through a ListItemHolder
 * stored as the view tag, so child lookups happen once per inflated view. ThumbnailLoadTask
 * produces previews on demand, the first time an item without one is bound.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.packs.ViewUtils;

import java.util.ArrayList;

public class FontGridAdapter
            extends  ArrayAdapter {

       final FontManagerDialog owner;
       int           layoutResId;
       Context       context;
       ArrayList     items = new ArrayList();

       public FontGridAdapter(
     
       final                   FontManagerDialog     owner,
                               Context               ctx,
                               int                   layoutResId,
                               ArrayList             items ) {
    
        super(ctx, layoutResId, items);
    
        this.owner        =  owner;
        this.layoutResId  =  layoutResId;
        this.context      =  ctx;
        this.items        =  items;
    
    }
    
        @Override
   public View getView(int          index , View    convertView,
                        ViewGroup  parent)           {
        
        // A new cell is inflated only when no recycled view is offered, and its image and text
        // views are looked up once and cached in the tag.
        if (      convertView == null) {
        
        convertView = ViewUtils.
        inflate(context, layoutResId);
        
        ImageView image = (ImageView)
        convertView.findViewById(R.id.item_image);

        TextView text = (TextView)
        convertView.findViewById(R.id.item_text);

        ListItemHolder holder =
        new ListItemHolder
          (this, image, text );

             convertView.setTag(holder);

        }
        
        ListItemHolder    holder =
                    (ListItemHolder) 
                               convertView      .
                                   getTag();
        // items holds FontItem objects, and index is the grid position being bound.
        FontItem                item =
                   (FontItem) items.get(index);
        
            // load the preview when it is not there yet
            if (     item.preview   == null    )
        
        new ThumbnailLoadTask
           (         this, item, holder).run(context);
        
            // The image is set only if a preview exists once the task has run, so a missing
            // preview leaves the image view as it was.
            if (     item.preview   != null   )
            
                     holder.image.
                        setImageBitmap
            (     item.preview    );            holder.text .setText     (item.name);
            
            // A fresh listener is attached on every bind, so a recycled cell always selects the
            // font now at this position.
            convertView.
                        setOnClickListener
                                    (new FontItemClickListener(this,item));
            return convertView;
        
        }

}
