/*
 * Shows a titled list of strings in a dialog and reports the tapped position through
 * onItemSelected. The constructor builds one row per item and wires each row to a
 * ListItemClickListener with its index.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.packs.ViewUtils;

public abstract class ListDialog {
    
                    Dialog       dialog;
                
public ListDialog(
                 
        Context     ctx  ,
        String      title,
        String[]    items) {
   
  // ListCancelAwareDialog routes back presses and outside taps to onCancel.
  dialog = new ListCancelAwareDialog(this, ctx); 
    dialog.requestWindowFeature
    (Window.FEATURE_NO_TITLE);
        dialog.setContentView
    (R.layout.dialog_list);
        dialog.setCancelable(true );
          
    
    TextView tvTitle
        = (TextView)
        dialog.findViewById(R.id.dialogTitle);
    tvTitle. setText (title);
    
        LinearLayout ll
            = (LinearLayout)
        dialog.findViewById(R.id.llList);
    
    for(    
            int index       = 0;
        index < items.length   ;
        index ++             ) { 
            
         View vItem =       ViewUtils
               .inflate (ctx, R.layout.dialog_list__item);

         // If a row fails to inflate, the constructor returns before show, so the dialog is never
         // displayed.
         if (vItem == null)return;
         
                 ll.addView(vItem);
                 
         TextView tvItem 
         = (TextView)
         vItem.findViewById(R.id.tvText);
         tvItem.
            setText(items[index]);
    
         // The listener is not stored here; it is built around the row view, and its index is the
         // item's position in items.
         new ListItemClickListener(
             this, vItem, index);
         
    }
    
    // With an empty items array, the dialog still shows, holding only the title.
    dialog.show();
    
}
    
    public abstract void onItemSelected(int   index);
    public abstract void onCancel      (           );
    
}
