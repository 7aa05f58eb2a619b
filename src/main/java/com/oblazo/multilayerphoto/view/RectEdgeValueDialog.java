/*
 * Text input dialog that sets one rectangle edge, picked by value as L, T, R or B, to the entered
 * integer. It enforces only a 15-unit gap from the opposite edge. It then stores the rectangle
 * through rectHolder, redraws the photo view and rebuilds the warp grid. Unparsable input shows an
 * invalid-value toast.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Rect;

import app.layers.AppState;
import app.layers2.LayerParams;
import app.ui.TextInputDialog;
import com.oblazo.multilayerphoto.R;

class RectEdgeValueDialog extends TextInputDialog
{
    final String value;

    final Rect rect;

    final LayerParams rectHolder;

    final MainEditScreen screen;

    RectEdgeValueDialog(
            MainEditScreen screen,
            Context context,
            String title,
            String description,
            String confirmLabel, String cancelLabel,
            double defaultValue,
            String value,
            Rect rect,
            LayerParams rectHolder)
    {
        super(context, title, description, confirmLabel, cancelLabel, defaultValue);

        this.screen = screen;
        this.value = value;
        this.rect = rect;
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
                // No image bounds apply here, so negative or off-image values pass through.
                // Example: right 100 with an entered 90 gives left 85.
                case "L":
                    rect.left = Math.min(enteredValue, rect.right - 15);
                    break;
                case "T":
                    rect.top = Math.min(enteredValue, rect.bottom - 15);
                    break;
                case "R":
                    rect.right = Math.max(enteredValue, rect.left + 15);
                    break;
                case "B":
                    rect.bottom = Math.max(enteredValue, rect.top + 15);
                    break;
                }

                // A value other than the four letters leaves the rectangle as it was, but it is
                // still stored and redrawn.
                rectHolder.setBounds(rect);

                screen.photoView.invalidate();
                screen.updateWarpGrid();
            }
            catch(Exception e)
            {
                AppState.getActivity().showToast(AppState.getString(R.string.invalid_value));
            }
        }
    }
}
