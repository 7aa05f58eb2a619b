package app.ui;

import android.view.View;

class ManageClickListener implements View.OnClickListener {

    final ViewUtils owner;

    ManageClickListener(ViewUtils owner) {this.owner= owner;}

    @Override
    public void onClick(View v) {
        
        // Rotates the gradient colors, then redraws.
        owner.style .rotateGradient();
        owner.refresh();
        
    }

}
