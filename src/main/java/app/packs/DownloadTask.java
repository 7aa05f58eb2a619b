/*
 * Downloads a pack item's file to its cache path in 4 KB chunks and publishes a percentage for the
 * item's progress bar. doInBackground returns null on success, 1 on any connection or I/O failure
 * and 2 when cancelled. Only a null result makes onPostExecute refresh the item's buttons and,
 * when it is the selected pack, reload its items.
 */
package app.packs;

import android.widget.ProgressBar;

import com.oblazo.multilayerphoto.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the item's file from its URL to the local cache path
class DownloadTask extends DialogTask {
    final PackManager panel;
    final PackItem item;
    DownloadTask(PackManager sender, PackItem sentItem) {
        super();
        panel = sender;
        item = sentItem;
    }
    @Override
    protected Integer doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(item.bitmapUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200 is reported as error 1 before a cache file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1; // Error while connecting to web
            }
            // getContentLength is -1 when the server sends no length; then no progress is
            // published, but the download still completes.
            int filesize = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(item.bitmapCachePath());
            byte data[] = new byte[4096];
            long download = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per chunk, and the partial cache file is deleted
                // before returning 2.
                if (isCancelled()) {
                    input.close();
                    FileUtils.deleteFile(item.bitmapCachePath());
                    return 2; // Cancelled
                }
                download += count;
                // publishing the progress....
                if (filesize > 0) {
                    // The byte count is a long, so multiplying by 100 cannot overflow on large
                    // files; 51200 of 204800 bytes gives 25.
                    publishProgress("" + (int) (download * 100 / filesize));
                }
                output.write(data, 0, count);
            }
            return null;
        } catch (Exception e) {
            return 1;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    @Override
    protected void onProgressUpdate(String... values) {
        String progressString = values[0];
        // The bar is looked up inside the item's thumbnail view; if that view has none, the update
        // is dropped.
        ProgressBar progressBar = item.thumbView.findViewById(R.id.loListItemDownloadProgress);
        if (progressBar != null) {
            progressBar.setProgress(Integer.parseInt(progressString));
        }
    }
    @Override
    protected void onPostExecute(Integer errorCode) {
        if (errorCode == null) {
            panel.setupPackButtons(item);
            if (panel.selectedPackId == item.packId) {
                panel.showPackItems(item); // Reload selected items
            }
        }
    }
}
