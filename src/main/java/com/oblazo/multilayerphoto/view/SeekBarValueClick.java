/*
 * Opens a number input dialog for a seek bar, prefilled with its current progress. The title is
 * the clicked label's text, or "Val." when the clicked view is not a TextView. The dialog receives
 * this listener as its owner.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;

class SeekBarValueClick implements View.OnClickListener {
    final MainEditScreen screen;
    final SeekBar seekBar;
    SeekBarValueClick(MainEditScreen screen, SeekBar seekBar) {
        this.screen = screen;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        String label = "Val.";
        if(view instanceof TextView)
            label = ((TextView) view).getText().toString();

        int value = seekBar.getProgress();
        new NumberInputDialog(this, AppState.getContext(), label, "", AppState.getString(R.string.ok), AppState.getString(R.string.cancel), value);
    }
}
