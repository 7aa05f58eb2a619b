/*
 * Runs the gradient editor for a linear-gradient fill and, on save, writes the chosen angle, color
 * count and colors into the owning listener's LayerParams. It then refreshes the screen's gradient
 * preview and redraws the photo view.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers2.LayerParams;
import app.packs.TextStyle;
import app.ui.GradientEditor;

    class GradientSaveCallback extends GradientEditor {

        /**
         * Gives access to the shared settings and to the screen that is refreshed after a save.
         */
        final LinearGradientClickListener owner;

        GradientSaveCallback (LinearGradientClickListener owner_, Context context_, TextStyle textStyle_) {
            super (context_, textStyle_);

            owner = owner_;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void saveGradient(TextStyle textStyle_) {

            LayerParams settings_ = owner.settings;

            // The keys written here are the ones read back when a Layer applies these settings.
            settings_.putInt("linear_gradient_angle", textStyle_.gradientAngle);
            settings_.putInt("gradient_colors_count", textStyle_.gradientColorsCount);
            // All five color slots are written whatever the count, so gradientColors must hold at
            // least five entries or this throws ArrayIndexOutOfBoundsException.
            settings_.putInt("gradient_color_0", textStyle_.gradientColors [0]);
            settings_.putInt("gradient_color_1", textStyle_.gradientColors [1]);
            settings_.putInt("gradient_color_2", textStyle_.gradientColors [2]);
            settings_.putInt("gradient_color_3", textStyle_.gradientColors [3]);
            settings_.putInt("gradient_color_4", textStyle_.gradientColors [4]);

            // The preview is refreshed only after every key is written, so it shows the full new
            // gradient.
            owner.screen.setTextGradientBackground ();

            owner.screen.photoView.invalidate ();
        }
    }
