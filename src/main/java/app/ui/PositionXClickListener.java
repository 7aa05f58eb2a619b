/*
 * Click handler that opens the owning layer properties dialog's X position entry through
 * showPositionXDialog.
 */
package app.ui;

import android.view.View;

class PositionXClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    PositionXClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.showPositionXDialog();
    }
    
}
