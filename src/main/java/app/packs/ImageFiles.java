/*
 * Static helpers for photo files. They choose a public pictures folder, build the cache file a
 * camera app writes into, start the camera with a content URI for that file, and ask the media
 * scanner to index a saved file. launchCamera returns the cache path, so the caller can read the
 * photo when the activity result arrives.
 */
package app.packs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import app.layers.AppState;

public abstract class ImageFiles {

    /**
     * Broadcasts a scan request for the given path so that the system media scanner indexes the
     * file.
     */
    public static void scanMediaFile(Activity activity, String path){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    private static File getPicturesFolder(String subdir) {
        File result = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subdir);
        // mkdirs returns false when the folder already exists, so the exists check keeps an
        // existing folder. Only a folder that can be neither made nor found falls back to DCIM,
        // and that fallback folder is not created here.
        if (!result.mkdirs() && !result.exists()) {
            result = null;
        }
        if (result == null) {
            result = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + subdir);
        }
        return result;
    }

    private static File getCacheImageFile() {
        File mediaStorageDir = AppState.getContext().getExternalCacheDir();
        if (mediaStorageDir != null) {
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
        }
        // Every capture uses the same file name, so each new photo replaces the previous one in
        // the cache.
        return new File(mediaStorageDir.getPath(), "resultImage.jpeg");
    }

    public static String getPicturePath(String subdir) {
        File dir = getPicturesFolder(subdir);
        return dir.getAbsolutePath();
    }

    public static String launchCamera(Activity activity, int intentId, String fileName) {
        String filePath = null;
        Uri photoUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File pictureFile = getCacheImageFile();
            filePath = pictureFile.getAbsolutePath();
            photoUri = FileProvider.getUriForFile(AppState.getContext(),
                "com.oblazo.multilayerphoto.fileprovider", pictureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The write grant lets the camera app write through the content URI. If building the URI
        // threw, the intent is still sent without an output extra, and null is returned.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, intentId);
        return filePath;
    }

}
