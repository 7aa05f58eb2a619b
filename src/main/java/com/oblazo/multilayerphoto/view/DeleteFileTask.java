/*
 * Confirmation dialog that deletes the file held by its DeleteFileClickListener. If the delete
 * succeeds, it refreshes the listing of that file's folder; if the delete fails, it does nothing.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.ui.ConfirmDialog;

class DeleteFileTask extends ConfirmDialog {
    final DeleteFileClickListener parent;

    DeleteFileTask(DeleteFileClickListener listener, String msg) {
        super(listener.owner.screen, msg);
        this.parent = listener;
    }

    @Override
    public void onConfirm() {
        String path = this.parent.file.getAbsolutePath();
        String dirPath = this.parent.file.getParent();
        boolean deleted = this.parent.file.delete();
        if (deleted) {
            // When the listing shows images only, a media scan of the removed path is broadcast so
            // the media index can drop it.
            if (this.parent.owner.screen.imagesOnly) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
                this.parent.owner.screen.screen.sendBroadcast(intent);
            }
            this.parent.owner.screen.listDirectory(dirPath);
        }
    }
}
