/*
 * On click, dismisses the owner's dialog first and then passes owner.style to saveGradient.
 */
package app.ui;

import android.view.View;

class DismissAndRunListener implements View.OnClickListener {
    
    final GradientEditor owner;
    
    DismissAndRunListener(GradientEditor owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        
        owner.dialog.dismiss();
        owner.saveGradient(owner.style);
        
    }
    
}
