package app.ui;

import android.view.View;

class ManageClickListener implements View.OnClickListener {

    final GradientEditor owner;

    ManageClickListener(GradientEditor owner) {this.owner= owner;}

    @Override
    public void onClick(View v) {
        
        // Rotates the gradient colors, then redraws.
        owner.style .rotateGradient();
        owner.refresh();
        
    }

}
