/*
 * Click handler that opens the owning layer properties dialog's name entry through showNameDialog.
 */
package app.ui;

import android.view.View;

class NameClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    NameClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.showNameDialog();
    }
    
}
