/*
 * A Dialog tied to a ClassificationErrorListener. Every cancel, whether from back, an outside tap
 * or a direct cancel() call, ends in the owner's onCancel after Dialog's own cancel has run.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

class ProductCancelAwareDialog extends Dialog {
    
    final   ClassificationErrorListener owner;
    
    ProductCancelAwareDialog(ClassificationErrorListener owner,
                       Context                       ctx) {
        
        super(ctx);
        
        this.owner = owner;
    
    }
    
    @Override
  public void cancel() {
        
        // Runs the normal cancel first, then notifies the owner. dismiss() does not reach this
        // method.
        super.cancel();
        owner.onCancel();
        
    }
    
}
