/*
 * Click listener that passes a click on to PackManager.selectPack with the index captured at
 * construction; ChoiceClickListener does the same.
 */
package app.packs;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    final PackManager owner;
    final int index;

    OptionClickListener(PackManager owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.selectPack(index);
    }
}
