/*
 * Saves the project on a background worker: it stores a 128-pixel square thumbnail of the finished
 * bitmap for the path, then writes the project itself there.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.ProjectFile;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;
import app.packs.FileUtils;

class SaveThumbnailTask extends BackgroundWorker {
    final FinishScreen screen;
    final String path;

    SaveThumbnailTask(FinishScreen screen, Context context, String message, String path) {
        super(context, message);
        this.screen = screen;
        this.path = path;
    }

    @Override
    public Integer runInBackground() {
        Bitmap thumbBitmap = BitmapUtils.createSquareThumbnail(screen.bitmap, 128);
        FileUtils.saveThumbnail(path, thumbBitmap);

        // Only the project save decides the result; the outcome of the thumbnail save is not
        // checked.
        return ProjectFile.save(path)? 1 : 0;
    }

    @Override
    public void onFinished(Integer result) {
        screen.showToast(screen.getString(result == 1? R.string.file_saved_successfully : R.string.generic_error));
        // The path is recorded as the current project file whether or not the save succeeded.
        AppState.getParams().putString("currentProjectFilename", path);
    }
}
