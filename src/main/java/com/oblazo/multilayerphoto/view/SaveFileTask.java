/*
 * Saves the project to path with ProjectFile.save, then streams that file to uri through the
 * content resolver. The write is checked by reading uri back into a temp file in the external
 * directory and comparing lengths. When the first write or that check fails, the target is opened
 * as a file descriptor, truncated to zero and written again, with no second check. onFinished
 * shows a success or generic error toast based on the result.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.oblazo.multilayerphoto.R;

import app.layers2.ProjectFile;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Copies the file at path to the target uri. onFinished reports success only when nRet is 1.
 */
class SaveFileTask
        extends BackgroundWorker
{
    final private Screen screen;
    final private String path;
    final private Uri uri;

    SaveFileTask(Screen s, Context context, String msg, String p, Uri u)
    {
        super(context, msg);
        screen = s;
        path = p;
        uri = u;
    }

    public Integer runInBackground()
    {
        int nRet = 0;

        // A path ProjectFile.save fails on returns 0 without opening the uri.
        if (ProjectFile.save(path))
        {
            try
            {
                OutputStream stream =
                        screen.getContentResolver().openOutputStream(uri);
                boolean result = FileUtils.writeFileToStream(path, stream);

                if (result)
                {
                    // Read the written file back and compare sizes
                    File resultFile = new File(path);
                    // The name is fixed, so each save overwrites the same temp copy.
                    String tempName = FileUtils.getExternalDir() + "/multilayerphoto_file2";

                    // The && skips the length comparison when the copy fails; a 2048-byte file
                    // read back as 3000 bytes fails the check and leads to the rewrite below.
                    result =
                            FileUtils.copyStreamToFile(
                                    screen.getContentResolver().openInputStream(uri),
                                    tempName
                            )
                                    &&
                                    resultFile.length() == new File(tempName).length();
                }

                if (!result)
                {
                    // Retry through a truncated file descriptor

                    ParcelFileDescriptor parcelFileDescriptor =
                            screen.
                                    getContentResolver().
                                    openFileDescriptor(uri, "w");

                    FileOutputStream fileOutputStream =
                            new FileOutputStream(
                                    parcelFileDescriptor.getFileDescriptor()
                            );

                    // Truncating to zero removes all earlier content, so writing a shorter file
                    // leaves no old bytes at the end.
                    fileOutputStream.getChannel().truncate(0);

                    // The result of this rewrite alone decides nRet; it is not read back.
                    result = FileUtils.writeFileToStream(path, fileOutputStream);
                }


                // Any exception leaves nRet at 0, which onFinished shows as the generic error.
                if (result)
                    nRet = 1;
            } catch (Exception e)
            {
            }

        }

        return nRet;
    }

    public void onFinished(Integer nRet)
    {
        screen.showToast(
                nRet == 1 ?
                        screen.getString(R.string.file_saved_successfully) :
                        screen.getString(R.string.generic_error)
        );
    }
}
