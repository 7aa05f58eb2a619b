/*
 * Holds both the Dialog and its TextInputDialog owner. A click dismisses the dialog and reports a
 * positive answer through onResult(true), once per click.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * OK of every TextInputDialog shape (two-button, single-button, numeric and text entry).
 */
class PositiveClickListener implements View.OnClickListener {

    final TextInputDialog owner;
    final Dialog dialog;

    PositiveClickListener(TextInputDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closed before the result is reported; getText still reads the entry field.
        dialog.dismiss();
        owner.onResult(true);
    }
}
