package com.oblazo.multilayerphoto.view;

import s1.d0_2;
import s1.w_2;

/**
 * Failure handler that ignores the error and leaves the font list unchanged.
 */
class FontLoadFailureCallback implements w_2 {
    final FontManager manager;

    FontLoadFailureCallback(FontManager parent) {
        this.manager = parent;
    }

    @Override
    public void a(d0_2 error) {
    }
}
