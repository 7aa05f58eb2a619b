/*
 * Downloads a URL into a local file on a background worker and reports the outcome to the owning
 * DownloadDialog. runInBackground returns 1 only when the server answers 200 and the whole body
 * has been copied; any other status or any exception returns 0, and onFinished turns that into the
 * boolean passed to onDownloadFinished.
 */
package app.packs;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadFileTask extends BackgroundWorker {
    final String url;
    final String destination;
    final DownloadDialog owner;
    DownloadFileTask(DownloadDialog theOwner,
                            Context context, String text, String url, String destination) {
        super(context, text);
        this.owner = theOwner;
        this.url = url;
        this.destination = destination;
    }

    @Override
    public Integer runInBackground() {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection)url.openConnection();
            // 30 s to connect, then up to 120 s for each read to get data.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(120000);
            connection.connect();
            // A non-200 reply returns 0 before any file is opened; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return 0;

            connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(destination);

            byte data[] = new byte[4096];

            int count;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Log.e("DownloadFile", e.toString());
            return 0;
        } finally {
            // Runs on every path, including the early returns, so streams are closed and the
            // connection is released.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) { }

            if (connection != null) connection.disconnect();
        }
        return 1;
    }

    @Override
    public void onFinished(Integer result) {
        this.owner.onDownloadFinished(result.intValue() == 1);
    }
}
