/*
 * Each step in runInBackground must succeed in turn: copy the asset, clear temp files and reset
 * the project, load the copy, then reset history. Any failure returns 0 and a generic error is
 * shown; 1 opens MainEditScreen.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.ProjectFile;
import app.layers2.HistoryManager;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;

/**
 * Loads a template, a project file under assets (e.g. "templates/name.mlp"), as a new project:
 * the asset is copied to the external dir, loaded like a picked project file, and the editor
 * opens.
 */
class TemplateLoadTask extends BackgroundWorker {
    final TemplatesScreen screen;
    final String path;

    TemplateLoadTask(TemplatesScreen screen, Context context, String message, String path) {
        super(context, message);
        this.screen = screen;
        this.path = path;
    }

    @Override
    public Integer runInBackground() {
        // Every template is copied to this one fixed file name in the external dir.
        String projectFilename = FileUtils.getExternalDir() + "/multilayerphoto_file";
        try {
            if (!FileUtils.copyStreamToFile(screen.getAssets().open(path), projectFilename))
                return 0;
        } catch (Exception e) {
            // If the asset can't be opened or any exception is thrown while copying, the task ends
            // with 0 before the current project is reset.
            return 0;
        }
        FileUtils.clearTempDir();
        AppState.resetProject();
        if (!ProjectFile.load(projectFilename))
            return 0;
        // History starts fresh only after a successful load.
        HistoryManager.initialize();
        return 1;
    }

    @Override
    public void onFinished(Integer result) {
        if (result == 1) {
            screen.openScreen(MainEditScreen.class);
        } else {
            screen.showToast(screen.getString(R.string.generic_error));
        }
    }
}
