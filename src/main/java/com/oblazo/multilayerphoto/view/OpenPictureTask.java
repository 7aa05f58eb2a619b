/*
 * Copies the file at AppState.cameraOutput to path off the main thread and deletes the source; on
 * success it sets path as the source of PictureLoadRotateCropSaveScreen and opens that screen.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;

class OpenPictureTask
        extends BackgroundWorker
{
    private String path;
    /**
     * Screen used to open the next screen when the copy succeeds.
     */
    private Screen screen;

    OpenPictureTask(Screen s, Context c, String m, String p)
    {
        super(c, m);

        path = p;
        screen = s;
    }

    /**
     * Moves the temp file to path. Any exception returns 0, and onFinished then opens nothing.
     */
    public Integer runInBackground()
    {
        try
        {
            FileUtils.copyFile(AppState.cameraOutput, path);
            // The source is deleted only after the copy has finished without throwing.
            FileUtils.deleteFile(AppState.cameraOutput);
        } catch (Exception e)
        {
            return 0;
        }
        return 1;
    }

    public void onFinished(Integer nRet)
    {
        if (nRet == 1)
        {
            PictureLoadRotateCropSaveScreen.setSourcePath(path);
            screen.openScreen(PictureLoadRotateCropSaveScreen.class);
        }
    }
}
