package app.ui;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    ApplyClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        owner.onLayerChanged(owner.layerCopy);
    }
    
}
