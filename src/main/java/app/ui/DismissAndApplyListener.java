/*
 * On click, closes the gradient editor's dialog first and then hands the editor's current style to
 * saveGradient.
 */
package app.ui;

import android.view.View;

class DismissAndApplyListener implements View.OnClickListener {
    
    final GradientEditor owner;
    
    DismissAndApplyListener(GradientEditor owner) {this.owner =owner;}

    @Override
    public void onClick(View v) {
        
        owner.dialog.dismiss();
        owner.saveGradient(owner.style);
        
    }
    
}
