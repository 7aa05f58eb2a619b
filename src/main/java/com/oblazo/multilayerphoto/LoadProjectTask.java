package com.oblazo.multilayerphoto;

import android.content.Context;

import com.oblazo.multilayerphoto.view.MainEditScreen;

import app.layers.AppState;
import app.layers2.ProjectFile;
import app.layers2.HistoryManager;
import app.packs.BackgroundTask2;
import app.packs.FileUtils;

class LoadProjectTask extends BackgroundTask2 {
    final MainActivity activity;
    final String projectFilename;

    LoadProjectTask(MainActivity mainActivity, Context context, String string, String string2) {
        super(context, string);
        this.activity = mainActivity;
        this.projectFilename = string2;
    }

    /**
     * The temp dir is cleared and the project reset before validation, so a failed load leaves an
     * empty project rather than the previous one.
     */
    @Override
    public Integer runInBackground() {
        FileUtils.clearTempDir();
        AppState.resetProject();
        boolean bl = ProjectFile.load(this.projectFilename);
        if (bl) {
            HistoryManager.initialize();
        }
        bl = !bl ? false : true;
        // 1 means the file passed validation and history was initialised; 0 means it failed.
        return bl ? 1 : 0;
    }

    @Override
    public void onFinished(Integer n) {
        // Only 1 stores the filename and opens the editor; anything else shows the generic error.
        if (n == 1) {
            AppState.getParams().putString("currentProjectFilename", this.projectFilename);
            this.activity.openScreen(MainEditScreen.class);
        } else {
            this.activity.showToast(this.activity.getString(R.string.generic_error));
        }
    }
}
