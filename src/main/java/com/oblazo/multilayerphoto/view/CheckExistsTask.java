/*
 * Checks on a background worker whether an export target already exists, then either exports
 * directly or asks before overwriting. runInBackground sets the exists field and onFinished reads
 * it, so the field only has meaning after a result of 1.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.packs.BackgroundWorker;
import app.packs.FileUtils;
import app.smb.FileEntry;

class CheckExistsTask extends BackgroundWorker {
    final FinishScreen screen;
    final String path;
    boolean exists = false;

    CheckExistsTask(FinishScreen screen, Context context, String message, String path) {
        super(context, message);
        this.screen = screen;
        this.path = path;
    }

    @Override
    public Integer runInBackground() {
        try {
            if(path.startsWith("smb://")) {
                FileEntry e = new FileEntry(path);
                exists = e.exists();
            }
            else
                exists = FileUtils.fileExists(path);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onFinished(Integer result) {
        if(result == 0) {
            screen.showToast(screen.getString(R.string.generic_error));
            return;
        }

        if(!exists) {
            screen.exportProject(path);
            return;
        }

        String s = path;
        if(path.startsWith("smb://"))
            s = s.substring(s.indexOf("@") + 1);

        new OverwriteConfirmDialog(this, screen.context, R.layout.dialog, screen.getString(R.string.overwrite_q), screen.getString(R.string.file_already_exists) + "\n\n" + s, screen.getString(R.string.yes), screen.getString(R.string.no));
    }
}
