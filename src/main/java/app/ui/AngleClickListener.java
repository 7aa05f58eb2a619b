package app.ui;

import android.view.View;

class AngleClickListener implements View.OnClickListener {
    
    final LayerPropertiesDialog owner;
    
    AngleClickListener(LayerPropertiesDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.showAngleDialog();
    }
    
}
