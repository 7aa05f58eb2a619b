/*
 * Constructing a subclass creates a DownloadFileTask from this object, a localized downloading
 * label, the URL and the target path; subclasses implement onDownloadFinished.
 */
package app.packs;

import android.content.Context;

import com.oblazo.multilayerphoto.R;

public abstract class DownloadDialog {

    public abstract void onDownloadFinished(boolean successfulFlag);

    public DownloadDialog(Context context, String fileURL, String filePath) {
        new DownloadFileTask(this, context,
                context.getString(R.string.downloading), fileURL, filePath);
    }

}
