/*
 * Reads the owner's dialog field at click time, so it closes whatever dialog the owner holds when
 * the row is tapped.
 */
package app.ui;

import android.view.View;

/**
 * The "manage" row of the font dialog: closes the dialog, then hands over to onManage.
 */
class ManageFontsClickListener implements View.OnClickListener {

    final FontManagerDialog owner;

    ManageFontsClickListener(FontManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        owner.onManage();
    }
}
