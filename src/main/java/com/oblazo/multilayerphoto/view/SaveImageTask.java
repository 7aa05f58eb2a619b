/*
 * Writes the finished bitmap to a file on a background worker, as JPEG at quality 98 or as PNG
 * according to AppState.fileFormat, passing scale to the DPI-aware save helpers. On success
 * onFinished starts a media scan for local files, records the saved flag and filename in the
 * shared parameters, and shows where the file went; on failure it shows a generic error toast.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import app.packs.ImageFiles;
import app.packs.JsonWrapper;
import app.packs.ViewUtils;
import app.storage.FileListing;

class SaveImageTask extends BackgroundWorker {
    final FinishScreen screen;
    final String path;
    final double scale;

    SaveImageTask(FinishScreen screen, Context context, String message, String path, double scale) {
        super(context, message);
        this.screen = screen;
        this.path = path;
        this.scale = scale;
    }

    @Override
    public Integer runInBackground() {
        boolean save = false;

        if(path.startsWith("smb://")) {
            // A network target is written to a fixed local temp file, then copied to the smb path,
            // and the temp file is deleted whether or not either step worked.
            String temp = FileUtils.getTempDir() + "/temp_pic_to_lan";
            if(AppState.fileFormat.equals("jpg"))
                save = BitmapUtils.saveJpegWithDpi(screen.bitmap, temp, 98, scale);
            else
                save = BitmapUtils.savePngWithDpi(screen.bitmap, temp, scale);
            if(save) {
                // save is reset so that a failing or throwing copy reports failure even though the
                // local write succeeded.
                save = false;
                try {save = FileListing.copyTo(temp, path);}
                catch (Exception e) { }
            }
            FileUtils.deleteFile(temp);
        }
        else {
            if(AppState.fileFormat.equals("jpg"))
                save = BitmapUtils.saveJpegWithDpi(screen.bitmap, path, 98, scale);
            else
                save = BitmapUtils.savePngWithDpi(screen.bitmap, path, scale);
        }

        return save? 1 : 0;
    }

    @Override
    public void onFinished(Integer result) {
        if(result == 1) {
            if(!path.startsWith("smb://"))
                ImageFiles.scanMediaFile(screen.screen, path);

            JsonWrapper prefs = AppState.getParams();
            prefs.putBoolean("saved", true);
            prefs.putString("savedFilename", path);
            ViewUtils.setVisible(screen.findViewById(R.id.flFinalExtra), true);

            String s = path;
            // Example: "/storage/emulated/0/Pictures/a.jpg" is shown as "/Pictures/a.jpg", and an
            // smb path is shown from just after its first "@".
            if(path.startsWith("smb://"))
                s = path.substring(path.indexOf("@") + 1);
            else
                s = s.replace("storage/emulated/0/", "");

            ((TextView) screen.findViewById(R.id.tvFinalExtraText)).setText(screen.getString(R.string.saved) + "\n" + s);
        }
        else screen.showToast(screen.getString(R.string.generic_error));
    }
}
