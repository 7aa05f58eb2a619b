package app.packs;

import android.widget.SeekBar;

import com.oblazo.multilayerphoto.view.MainEditScreen;

/**
 * Redraws the filter preview when the filter value bar moves. The preview task reads the bar
 * itself.
 */
class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PackManager owner;

    SizeSeekListener(PackManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((MainEditScreen) owner.screen).refreshBottomOptions();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
