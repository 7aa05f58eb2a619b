/*
 * A Dialog bound to a LayerPropertiesDialog whose cancel() also calls the owner's onCancel, once
 * per call, after Dialog's own cancel handling.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

class PropertiesCancelAwareDialog extends Dialog {
    
    final LayerPropertiesDialog owner;
    
    PropertiesCancelAwareDialog(LayerPropertiesDialog owner,
                      Context               ctx) {
        
        super(ctx);
        
        this.owner = owner;
    
    }
    
    @Override
  public void cancel() {
        
        // Back press or outside tap: the layer copy is dropped and the owner told. dismiss()
        // (Apply, Cancel) does not pass through here.
        super.cancel();
        owner.onCancel();
        
    }
    
}
