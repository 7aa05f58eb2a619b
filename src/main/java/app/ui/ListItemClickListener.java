package app.ui;

import android.view.View;

import app.packs.ToolButtonBase;

class ListItemClickListener extends ToolButtonBase {
    
    final int index;
    final ListDialog owner;
    
    
    ListItemClickListener (ListDialog owner,
                                View          view,
                                int           index) {
        
        super(view);
        
       this.owner  = owner;
       this.index  = index; 
        
    }
    
    @Override
   public void onClick(View view) {

        // Uses dismiss rather than cancel, so ListCancelAwareDialog does not report a cancel. The
        // index is reported after the dialog closes.
        owner.dialog.dismiss();
        owner.onItemSelected(index);

    }
}
