/*
 * Click handler that opens the owning layer properties dialog's scale entry through
 * showScaleDialog.
 */
package app.ui;

import android.view.View;

class ScaleClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    ScaleClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.showScaleDialog();
    }
    
}
