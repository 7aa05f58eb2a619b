/*
 * Text input dialog that sets one edge of a rectangle, chosen by value as L, T, R or B, from the
 * entered integer. The edge is clamped to the layer thumbnail and kept at least 15 units from the
 * opposite edge. On confirm it writes the rectangle back through rectHolder, redraws the photo
 * view and updates the footer coordinates. Input that does not parse shows an invalid-value toast.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Rect;

import app.layers.AppState;
import app.layers2.Layer;
import app.layers2.LayerParams;
import app.ui.TextInputDialog;
import com.oblazo.multilayerphoto.R;

class RectEdgeClampDialog extends TextInputDialog
{
    final String value;

    final Rect rect;

    final LayerParams rectHolder;

    final Layer layer;

    final MainEditScreen screen;

    RectEdgeClampDialog(
            MainEditScreen screen,
            Context context,
            String title,
            String description,
            String confirmLabel, String cancelLabel,
            double defaultValue,
            String value,
            Rect rect,
            Layer layer,
            LayerParams rectHolder)
    {
        super(context, title, description, confirmLabel, cancelLabel, defaultValue);

        this.screen = screen;
        this.value = value;
        this.rect = rect;
        this.layer = layer;
        this.rectHolder = rectHolder;
    }

    @Override
    public void onResult(boolean confirmed)
    {
        if(confirmed)
        {
            String result = getText();

            try
            {
                int enteredValue = Integer.parseInt(result);

                switch(value)
                {
                    case "L":
                        // Left is first floored at 0, then held at right minus 15 or less, so the
                        // gap rule wins over the floor. Example: -5 with right 100 gives 0, and 95
                        // gives 85.
                        rect.left = Math.max(enteredValue, 0);
                        rect.left = Math.min(rect.left, rect.right - 15);
                        break;
                    case "T":
                        rect.top = Math.max(enteredValue, 0);
                        rect.top = Math.min(rect.top, rect.bottom - 15);
                        break;
                    case "R":
                        // Right is capped at the thumbnail's last column, then pushed to at least
                        // left plus 15. Example: width 200 with an entered 500 gives 199.
                        rect.right = Math.min(enteredValue, layer.thumbnail.getWidth() - 1);
                        rect.right = Math.max(rect.right, rect.left + 15);
                        break;
                    case "B":
                        rect.bottom = Math.min(enteredValue, layer.thumbnail.getHeight() - 1);
                        rect.bottom = Math.max(rect.bottom, rect.top + 15);
                        break;
                }

                rectHolder.setBounds(rect);

                screen.photoView.invalidate();
                screen.updateFootCoords();
            }
            catch(Exception e)
            {
                AppState.getActivity().showToast(AppState.getString(R.string.invalid_value));
            }
        }
    }
}
