package app.ui;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * One colour slot of the gradient editor: a click opens the colour picker on the slot's colour.
 */
class GradientColorSlot implements View.OnClickListener {

    final GradientEditor owner;
    final int index;

    GradientColorSlot(GradientEditor owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        new AmbilWarnaDialog(owner.context, owner.style.gradientColors[index], new ColorPickerListener(this)).show();
    }
}
