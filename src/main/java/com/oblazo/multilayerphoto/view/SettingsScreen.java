/*
 * Settings activity that shows the share text and three seek bars, for max history steps (0 to
 * 50), rotation step angle (0 to 45) and cursor offset (0 to 200). It also shows two checkboxes,
 * for bitmap filtering and for drawing a frame on the current layer. Each control is seeded from
 * HistoryManager or AppState and wired to its own listener. The label methods re-read the stored
 * values, so a listener must store its new value before calling them. Leaving always returns to
 * MainActivity through openScreen, which saves state first.
 */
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

public class SettingsScreen extends Screen
{
    final void updateMaxHistoryLabel()
    {
        TextView label = (TextView) findViewById(R.id.tvSettingsMaxHistorySteps);

        label.setText(String.valueOf(HistoryManager.maxStates));
    }

    final void updateRotationLabel()
    {
        TextView label = (TextView) findViewById(R.id.tvSettingsRotationStepAngle);

        label.setText(String.valueOf(AppState.rotateStep));
    }

    final void updateCursorOffsetLabel()
    {
        TextView label = (TextView) findViewById(R.id.tvCursorOffset);

        label.setText(String.valueOf(AppState.cursorOffset));
    }

    void setupControls()
    {
        // Mode 2200 is set in AppState before any control is bound.
        AppState.setMode(2200);

        ((TextView) findViewById(R.id.tvSettingsShareText)).setText(AppState.shareText);

        updateMaxHistoryLabel();

        SeekBar maxHistorySteps = (SeekBar) findViewById(R.id.sbSettingsMaxHistorySteps);

        maxHistorySteps.setMax(50);
        // The progress is set before the listener is attached, so seeding the bar does not trigger
        // the listener.
        maxHistorySteps.setProgress(HistoryManager.maxStates);
        maxHistorySteps.setOnSeekBarChangeListener(new MaxHistoryStepsListener(this));

        updateRotationLabel();

        SeekBar rotationAngle = (SeekBar) findViewById(R.id.sbSettingsRotationStepAngle);

        rotationAngle.setMax(45);
        rotationAngle.setProgress(AppState.rotateStep);
        rotationAngle.setOnSeekBarChangeListener(new RotationStepListener(this));

        updateCursorOffsetLabel();

        SeekBar cursorOffset = (SeekBar) findViewById(R.id.sbCursorOffset);

        cursorOffset.setMax(200);
        cursorOffset.setProgress(AppState.cursorOffset);
        cursorOffset.setOnSeekBarChangeListener(new CursorOffsetListener(this));

        CheckBox filterBitmap = (CheckBox) findViewById(R.id.cbFilterBitmap);

        filterBitmap.setChecked(AppState.filterBitmap);
        filterBitmap.setOnCheckedChangeListener(new FilterBitmapToggle(this));

        CheckBox drawFrameOnCurrentLayer = (CheckBox) findViewById(R.id.cbDrawFrameOnCurrentLayer);

        drawFrameOnCurrentLayer.setChecked(AppState.drawFrameOnCurrentLayer);
        drawFrameOnCurrentLayer.setOnCheckedChangeListener(new DrawFrameOnCurrentLayerToggle(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        logScreenView("SettingsScreen");

        setContentView(R.layout.settings);

        // The home arrow reaches exitScreen through Screen.onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupControls();
    }

    @Override
    public void exitScreen()
    {
        // Unlike the base exit, which only finishes, this reopens MainActivity and saves state on
        // the way.
        openScreen(MainActivity.class);
    }

    public void onClickedView(View view)
    {
        // Every click routed here runs HistoryManager.initialize before the view id is checked.
        HistoryManager.initialize();

        switch(view.getId())
        {
            case R.id.llShareText:
            {
                logUserAction("user_action", "click", "settings_share_text", 1);
                // The dialog opens pre-filled with the current share text.
                new SettingsApplyDialog(this, context,
                        getString(R.string.app_name), getString(R.string.settings__share_text),
                        getString(R.string.ok), getString(R.string.cancel),
                        AppState.shareText);
                break;
            }
        }
    }
}
