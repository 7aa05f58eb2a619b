package app.ui;

import android.view.View;

import app.packs.ToolButtonBase;

class ListItemClickListener extends ToolButtonBase {
    
    final int index;
    final ListDialog owner;
    
    
    ListItemClickListener (ListDialog ownerCode,
                                View          viewCode,
                                int           indexCode) {
        
        super(viewCode);
        
       owner  = ownerCode;
       index  = indexCode; 
        
    }
    
    @Override
   public void onClick(View view) {

        // Uses dismiss rather than cancel, so ListCancelAwareDialog does not report a cancel. The
        // index is reported after the dialog closes.
        owner.dialog.dismiss();
        owner.onItemSelected(index);

    }
}
