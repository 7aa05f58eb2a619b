/*
 * Holds the crop rect, the layer and the crop handle. On OK it parses an integer and clamps the
 * named edge against the layer thumbnail and the opposite edge. It then copies the rect to the
 * handle and refreshes the crop info. The Rect is changed in place, so anyone else holding it sees
 * the new edge even before setBounds.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Rect;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.Layer;
import app.layers2.LayerParams;
import app.ui.TextInputDialog;

/**
 * Dialog for typing one crop edge ("L", "R", "T" or "B") in thumbnail pixels. It mutates the
 * shared rect in place, then pushes it to the crop handle.
 */
class CropEdgeInputDialog extends TextInputDialog {

    private final MainEditScreen screen;
    private final String side;
    private final Rect rect;
    private final Layer layer;
    private final LayerParams cropHandle;

    CropEdgeInputDialog(MainEditScreen screen, Context context, String title, String message, String subMessage, String value, double max, String side, Rect rect, Layer layer, LayerParams cropHandle) {
        super(context, title, message, subMessage, value, max);
        this.screen = screen;
        this.side = side;
        this.rect = rect;
        this.layer = layer;
        this.cropHandle = cropHandle;
    }

    /**
     * Cancelling changes nothing. Non-numeric input shows a toast and leaves the rect untouched.
     */
    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            String input = getText();
            try {
                // parseInt rejects decimals such as "12.5" and surrounding spaces, so these end in
                // the toast.
                int value = Integer.parseInt(input);
                // A side that matches no case leaves the rect as it was, but it is still pushed to
                // the handle and the info is refreshed.
                switch (side) {
                    case "L":
                        // Left stays at least 0 and at least 15 px left of right. For example,
                        // with right 60, an input of 55 becomes 45.
                        rect.left = Math.max(value, 0);
                        rect.left = Math.min(rect.left, rect.right - 15);
                        break;
                    case "R":
                        // Right stays at most width-1 and at least 15 px past left. The gap rule
                        // runs last, so it wins over the edge limit.
                        rect.right = Math.min(value, layer.thumbnail.getWidth() - 1);
                        // For example, with width 300 and left 290, an input of 400 first clamps
                        // to 299 and then rises to 305.
                        rect.right = Math.max(rect.right, rect.left + 15);
                        break;
                    case "T":
                        // Top mirrors left: at least 0 and 15 px above bottom. With bottom 100, an
                        // input of 90 becomes 85.
                        rect.top = Math.max(value, 0);
                        rect.top = Math.min(rect.top, rect.bottom - 15);
                        break;
                    case "B":
                        // Bottom mirrors right against the thumbnail height. With height 200 and
                        // top 50, an input of 500 becomes 199.
                        rect.bottom = Math.min(value, layer.thumbnail.getHeight() - 1);
                        rect.bottom = Math.max(rect.bottom, rect.top + 15);
                        break;
                }
                // Runs after every number that parses, including clamped ones, so the handle
                // always matches the rect afterwards.
                cropHandle.setBounds(rect);
                screen.updateCropInfo();
            } catch (Exception ex) {
                AppState.getActivity().showToast(AppState.getString(R.string.invalid_value));
            }
        }
    }
}
