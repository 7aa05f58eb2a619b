/*
 * A plain Dialog whose only addition is passing every cancel() on to the owning ListDialog's
 * onCancel, after Dialog's own cancel handling has run.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

class ListCancelAwareDialog extends Dialog {
    
    final ListDialog owner;
ListCancelAwareDialog(ListDialog owner,
                          Context      ctx) {
    
        super(ctx);
        
        this.owner = owner;
    
    }
    
    @Override
  public void cancel() {
        
        // Runs the normal cancel first, then notifies the list owner. dismiss() does not pass
        // through here.
        super.cancel();
        // Runs once per cancel() call.
        owner.onCancel();
        
    }
    
}
