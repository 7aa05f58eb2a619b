package app.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    CancelClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        // The edits live only in layerCopy, so closing drops them.
        owner.dialog.dismiss();
    }
    
}
