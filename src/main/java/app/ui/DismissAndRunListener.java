package app.ui;

import android.view.View;

class DismissAndRunListener implements View.OnClickListener {
    
    final ViewUtils owner;
    
    DismissAndRunListener(ViewUtils owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        
        // The dialog is closed before the confirm action runs, so the action never sees it on
        // screen.
        owner.dialog.dismiss();
        owner.onConfirm();
        
    }
    
}
