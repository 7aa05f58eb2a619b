/*
 * Lowers the gradient color count of the owner's style by one and redraws the editor, keeping at
 * least two colors.
 */
package app.ui;

import android.view.View;

import app.packs.TextStyle;

class DecrementClickListener implements View.OnClickListener {

    final GradientEditor owner;

    DecrementClickListener(GradientEditor owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        
        TextStyle style=
            owner.style;

        int count;     
        count = style.gradientColorsCount;
        
        // At two colors the click does nothing, so the count never drops below two.
        if (count > 2) {
 
            style.gradientColorsCount = --count;
            owner.refresh();
        }
 
    }

}
