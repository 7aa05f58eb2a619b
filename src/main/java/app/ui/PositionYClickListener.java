/*
 * Click handler that opens the owning layer properties dialog's Y position entry through
 * showPositionYDialog.
 */
package app.ui;

import android.view.View;

class PositionYClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    PositionYClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.showPositionYDialog();
    }
    
}
