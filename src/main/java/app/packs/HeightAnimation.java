/*
 * Animation that grows a view's layout height from zero toward a target pixel height. On the final
 * frame it sets the height to wrap-content, so the view settles at its content size.
 */
package app.packs;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class HeightAnimation extends Animation {
    final View view;
    final int targetHeight;

    HeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        // Example: with a target of 200, time 0.5 gives a height of 100, and at exactly 1
        // wrap-content is used instead of 200.
        if (interpolatedTime == 1) {
            newHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            newHeight = (int) (targetHeight * interpolatedTime);
        }
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
