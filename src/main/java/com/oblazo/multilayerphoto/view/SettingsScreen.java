package com.oblazo.multilayerphoto.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.layers.AppState;
import app.layers2.HistoryManager;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

/**
 * Binds the seek bars and checkboxes to AppState and HistoryManager values. Leaving this screen
 * returns to MainActivity.
 */
public class SettingsScreen extends Screen
{
    final void updateMaxHistoryLabel()
    {
        TextView kbLabel = (TextView) findViewById(R.id.tvSettingsMaxHistorySteps);

        kbLabel.setText(String.valueOf(HistoryManager.maxStates));
    }

    final void updateRotationLabel()
    {
        TextView rotationStep = (TextView) findViewById(R.id.tvSettingsRotationStepAngle);

        rotationStep.setText(String.valueOf(AppState.rotateStep));
    }

    final void updateCursorOffsetLabel()
    {
        TextView gridTile = (TextView) findViewById(R.id.tvCursorOffset);

        gridTile.setText(String.valueOf(AppState.cursorOffset));
    }

    void setupControls()
    {
        // This is applied every time the controls are set up.
        AppState.setMode(2200);

        ((TextView) findViewById(R.id.tvSettingsShareText)).setText(AppState.shareText);

        updateMaxHistoryLabel();

        SeekBar sbDrawingPathLineWidth = (SeekBar) findViewById(R.id.sbSettingsMaxHistorySteps);

        // Ranges: history steps 0..50, rotation step 0..45, cursor offset 0..200. SeekBar clamps
        // any stored value above the max to a full bar.
        sbDrawingPathLineWidth.setMax(50);
        sbDrawingPathLineWidth.setProgress(HistoryManager.maxStates);
        sbDrawingPathLineWidth.setOnSeekBarChangeListener(new SettingsSizeListener(this));

        updateRotationLabel();

        SeekBar rotationAngle = (SeekBar) findViewById(R.id.sbSettingsRotationStepAngle);

        rotationAngle.setMax(45);
        rotationAngle.setProgress(AppState.rotateStep);
        rotationAngle.setOnSeekBarChangeListener(new SettingsWidthListener(this));

        updateCursorOffsetLabel();

        SeekBar cursorOffset = (SeekBar) findViewById(R.id.sbCursorOffset);

        cursorOffset.setMax(200);
        cursorOffset.setProgress(AppState.cursorOffset);
        cursorOffset.setOnSeekBarChangeListener(new SettingsDensityListener(this));

        CheckBox filterBitmap = (CheckBox) findViewById(R.id.cbFilterBitmap);

        filterBitmap.setChecked(AppState.filterBitmap);
        filterBitmap.setOnCheckedChangeListener(new SettingsToggleOne(this));

        CheckBox drawFrameOnCurrentLayer = (CheckBox) findViewById(R.id.cbDrawFrameOnCurrentLayer);

        drawFrameOnCurrentLayer.setChecked(AppState.drawFrameOnCurrentLayer);
        drawFrameOnCurrentLayer.setOnCheckedChangeListener(new SettingsToggleTwo(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        logScreenView("SettingsScreen");

        // The layout must be set before setupControls, which looks up views by id.
        setContentView(R.layout.settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupControls();
    }

    @Override
    public void exitScreen()
    {
        // Goes through openScreen, so state is saved and this screen finished.
        openScreen(MainActivity.class);
    }

    public void onClickedView(View view)
    {
        // Runs on every click, before the id check, even for ids that are not handled.
        HistoryManager.initialize();

        switch(view.getId())
        {
            case R.id.llShareText:
            {
                logUserAction("user_action", "click", "settings_share_text", 1);
                new SettingsApplyDialog(this, context,
                        getString(R.string.app_name), getString(R.string.settings__share_text),
                        getString(R.string.ok), getString(R.string.cancel),
                        AppState.shareText);
                break;
            }
        }
    }
}
