/*
 * Runs when the footer menu's slide-out animation ends. It clears the footer layout, has the
 * controller build the menu for the stored position, then animates the layout's vertical
 * translation back to zero over the controller's animation duration. The other animator callbacks
 * do nothing.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

class SlideOutAnimatorListener implements Animator.AnimatorListener {

    final FootMenuController owner;
    final FrameLayout layout;
    final int position;

    SlideOutAnimatorListener(FootMenuController owner, FrameLayout layout, int position) {
        this.owner = owner;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The old menu views are removed first so buildFootMenu fills an empty layout rather than
        // adding to the previous items.
        layout.removeAllViews();
        owner.buildFootMenu(position);
        if (layout == null) {
            return;
        }
        // Animates from wherever the slide-out left the translation back to 0, so the newly built
        // menu slides into place.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, 0.f);
        slideIn.setDuration(owner.animDuration);
        slideIn.start();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
