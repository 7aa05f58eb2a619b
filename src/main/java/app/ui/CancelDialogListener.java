package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of every TextInputDialog shape.
 */
class CancelDialogListener implements View.OnClickListener {

    final TextInputDialog owner;
    final Dialog dialog;

    CancelDialogListener(TextInputDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.onResult(false);
    }
}
