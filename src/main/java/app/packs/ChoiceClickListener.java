/*
 * Click listener that calls its PackManager's selectPack with the index fixed when the listener
 * was made.
 */
package app.packs;

import android.view.View;

class ChoiceClickListener implements View.OnClickListener {
    final PackManager owner;
    final int index;

    ChoiceClickListener(PackManager owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.selectPack(index);
    }
}
