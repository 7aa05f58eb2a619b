/*
 * Spinner adapter whose rows show an icon next to a label, both taken by position from two
 * parallel arrays. The closed spinner and its drop-down list render identical rows through
 * createItemView.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

class IconSpinnerAdapter extends ArrayAdapter {
    
    private String[] labels;
    private Integer[] icons;
    private Context context;
    final LayerPropertiesDialog owner;
        
    /**
     * The int argument is ignored, because the row layout and the text view id are fixed.
     */
    public IconSpinnerAdapter(
                        
                        LayerPropertiesDialog     owner,
                        Context                   ctx,
                        int                       _unused_,
                        String[]                  labels,
                        Integer[]                 icons
    ) {
        
        // Passing labels to the superclass makes the item count labels.length, so icons needs at
        // least as many entries for every position to find an icon.
        super(ctx,
                R.layout.spinner_item_with_icon_and_text,
        R.id.tvText,
              labels);
            
        this.owner   = owner;
        this.context = ctx;
        this.labels  = labels;
        this.icons   = icons;
             
    }
    
    /**
     * Inflates a new row on every call instead of reusing convertView, with attachToRoot false so
     * the spinner places the row itself.
     */
    public View createItemView(int position, View convertView, ViewGroup parent) {
        
        View item = ( (LayoutInflater) 
              context
              .getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
              .inflate(R.layout.spinner_item_with_icon_and_text, 
                                            parent, false);
        
        ((TextView) (item.findViewById(R.id.tvText)))
        .setText  (labels[position]);
        
        ( (ImageView) (item.findViewById(R.id.ivImage))) // image
        .setImageResource(
                icons [position]);
        
        return item;
        
    }

    @Override 
    public View getDropDownView(int position, 
                                View convertView,
                                ViewGroup parent) {
        
        return createItemView(position, convertView, parent);
    
    }
    
    @Override 
    public View getView(int position, View convertView,
                                     ViewGroup parent) {
               
        return createItemView(position, convertView, parent);
    
    }
    
};
