package app.ui;

import android.view.View;

/**
 * Empties the entry field of a numeric or text TextInputDialog.
 */
class ClearTextClickListener implements View.OnClickListener {

    final TextInputDialog owner;

    ClearTextClickListener(TextInputDialog owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.editText.setText("");
    }
}
