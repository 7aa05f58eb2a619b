/*
 * Click handler that changes the owner GradientEditor's style through rotateGradient and then
 * calls refresh, reading owner.style at click time.
 */
package app.ui;

import android.view.View;

class RotateGradientClickListener implements View.OnClickListener {

    final GradientEditor owner;

    RotateGradientClickListener(GradientEditor owner) {this.owner= owner;}

    @Override
    public void onClick(View v) {
        
        // Rotates the gradient colors, then redraws.
        owner.style .rotateGradient();
        owner.refresh();
        
    }

}
