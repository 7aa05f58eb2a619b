/*
 * Each instance is bound to one SeekBar. A click opens a TextInputDialog filled with the bar's
 * progress and titled with the clicked view's text, and an accepted number moves the bar.
 */
package app.packs;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.ui.TextInputDialog;

/**
 * Opens a number dialog to type the filter value bar's progress exactly (the same as the
 * editor's SeekBarValueClick, for the filter options of a PackManager).
 */
class FilterValueClickListener implements View.OnClickListener {
    final PackManager owner;
    final SeekBar seekBar;

    FilterValueClickListener(PackManager owner, SeekBar seekBar) {
        this.owner = owner;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        // This label is used when the clicked view is not a TextView.
        String label = "Val.";
        if (view instanceof TextView)
            label = ((TextView) view).getText().toString();

        new TextInputDialog(owner.screen, label, "", owner.screen.getString(R.string.ok),
                owner.screen.getString(R.string.cancel), seekBar.getProgress()) {
            @Override
            public void onResult(boolean yes) {
                if (!yes)
                    return;
                try {
                    // Clamped to 0..max; setProgress then runs the bar's change listener.
                    int value = Integer.parseInt(getText());
                    // With max 100, typing 250 sets 100 and typing -5 sets 0.
                    seekBar.setProgress(Math.max(0, Math.min(value, seekBar.getMax())));
                } catch (Exception e) {
                    owner.screen.showToast(owner.screen.getString(R.string.invalid_value));
                }
            }
        };
    }
}
