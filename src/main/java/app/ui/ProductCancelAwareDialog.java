package app.ui;

import android.app.Dialog;
import android.content.Context;

class ProductCancelAwareDialog extends Dialog {
    
    final   ClassificationErrorListener owner;
    
    ProductCancelAwareDialog(ClassificationErrorListener ownerCode,
                       Context                       ctxCode) {
        
        super(ctxCode);
        
        owner = ownerCode;
    
    }
    
    @Override
  public void cancel() {
        
        // Runs the normal cancel first, then notifies the owner. dismiss() does not reach this
        // method.
        super.cancel();
        owner.onCancel();
        
    }
    
}
