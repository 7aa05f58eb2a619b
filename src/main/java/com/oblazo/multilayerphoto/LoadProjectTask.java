/*
 * Loads a saved project on a background worker. It clears the temp folder, resets the current
 * project and reads the file, and it starts a fresh history only when the load succeeds. The
 * result is 1 for success and 0 for failure. onFinished then stores the file name and opens the
 * editor, or shows a generic error toast.
 */
package com.oblazo.multilayerphoto;

import android.content.Context;

import com.oblazo.multilayerphoto.view.MainEditScreen;

import app.layers.AppState;
import app.layers2.ProjectFile;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;

class LoadProjectTask extends BackgroundWorker {
    final MainActivity activity;
    final String projectFilename;

    LoadProjectTask(MainActivity mainActivity, Context context, String message, String projectFilename) {
        super(context, message);
        this.activity = mainActivity;
        this.projectFilename = projectFilename;
    }

    @Override
    public Integer runInBackground() {
        FileUtils.clearTempDir();
        AppState.resetProject();
        boolean valid = ProjectFile.load(this.projectFilename);
        if (valid) {
            HistoryManager.initialize();
        }
        return valid ? 1 : 0;
    }

    @Override
    public void onFinished(Integer result) {
        if (result == 1) {
            AppState.getParams().putString("currentProjectFilename", this.projectFilename);
            this.activity.openScreen(MainEditScreen.class);
        } else {
            this.activity.showToast(this.activity.getString(R.string.generic_error));
        }
    }
}
