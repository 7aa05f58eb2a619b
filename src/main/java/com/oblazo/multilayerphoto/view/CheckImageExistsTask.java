/*
 * runInBackground records whether the target exists in the fileExists field and returns 1, or
 * returns 0 if anything throws. onFinished reads that field on completion. An error shows a
 * generic toast, a missing file goes straight to saveImageFile, and an existing one opens a yes/no
 * dialog through ConfirmDialogCallback.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

import app.packs.BackgroundWorker;
import app.packs.FileUtils;
import app.smb.FileEntry;

/**
 * Checks off the UI thread whether the target exists, then either saves directly or asks before
 * overwriting.
 */
class CheckImageExistsTask extends BackgroundWorker
{
    final FinishScreen screen;
    final String filePath; boolean fileExists = false;
    CheckImageExistsTask(FinishScreen screen, Context context, String message, String path)
    {
        super(context,message);
        this.screen = screen; this.filePath = path;
    }
    @Override
    public Integer runInBackground()
    {
        try
        {
            if (filePath.startsWith("smb://"))
            {
                FileEntry oFile = new FileEntry(filePath); fileExists = oFile.exists();
            }
            else fileExists = FileUtils.fileExists(filePath);
            return 1;
        }
        catch (Exception e) { return 0; }
    }
    @Override
    public void onFinished(Integer result)
    {
        if(result == 0) screen.showToast(screen.getString(R.string.generic_error));
        else
        {
            if(!fileExists) { screen.saveImageFile(filePath); }
            else
            {
                // Hide the credentials part of a network path.
                String path = this.filePath;
                if(path.startsWith("smb://")) path = path.substring(path.indexOf("@") + 1);

                // Passes this task as the owner, so the callback can reach screen and filePath;
                // only the shortened path goes into the message.
                new ConfirmDialogCallback(this, screen.context, R.layout.dialog,
                        screen.getString(R.string.overwrite_q), screen.getString(R.string.file_already_exists) +
                        "\n\n" + path, screen.getString(R.string.yes), screen.getString(R.string.no));
            }
        }
    }
}
