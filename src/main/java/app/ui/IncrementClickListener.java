/*
 * Raises the owner's gradient color count by one and redraws the editor, up to five colors.
 */
package app.ui;

import android.view.View;

import app.packs.TextStyle;

class IncrementClickListener implements View.OnClickListener {

    final GradientEditor owner;

    IncrementClickListener(GradientEditor owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        
        TextStyle style=
            owner.style;

        int count;     
        count = style.gradientColorsCount;
        
        // At five colors the click is ignored, so together with the decrement listener the count
        // stays between two and five.
        if (count < 5) {
 
            style.gradientColorsCount = ++count;
            owner.refresh();
        }
 
    }

}
