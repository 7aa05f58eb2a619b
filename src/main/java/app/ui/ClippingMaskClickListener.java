package app.ui;

import android.view.View;

/**
 * Picks the clipping mask whose id is the tag of the tapped thumbnail.
 */
class ClippingMaskClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    ClippingMaskClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.layerCopy.clippingMask = v.getTag().toString();
        owner.highlightSelectedMask();
    }
    
}
