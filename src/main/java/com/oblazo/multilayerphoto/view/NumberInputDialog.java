/*
 * Asks for a number and, when OK is pressed, writes it into the owning SeekBarValueClick's seek
 * bar.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.ui.TextInputDialog;

class NumberInputDialog extends TextInputDialog
{
    final SeekBarValueClick owner;
    NumberInputDialog(SeekBarValueClick owner, Context context, String title, String message, String hint, String textBtnOk_, double initialValue)
    {
        super(context, title, message, hint, textBtnOk_, initialValue); this.owner = owner;
    }
    @Override
    public void onResult(boolean btnOkClick)
    {
        // Cancel leaves the bar unchanged.
        if (btnOkClick)
        {
            String newNaturalString = getText();
            try
            {
                // The text is parsed as an int and clamped to 0..max. With max 100, "150" gives
                // 100 and "-5" gives 0, while "12.5" or empty text throws and shows the
                // invalid-value toast.
                int minValue = 0, naturalValue = Integer.parseInt(newNaturalString);

                int maxValue = owner.seekBar.getMax();
                if (naturalValue < minValue) naturalValue = minValue;
                if (naturalValue > maxValue) naturalValue = maxValue;
                // setProgress notifies the bar's change listener, so the new value flows on as if
                // the bar had been dragged.
                owner.seekBar.setProgress(naturalValue);
            }
            catch (Exception e) { AppState.getActivity().showToast(AppState.getString(R.string.invalid_value)); }
        }
    }
}
