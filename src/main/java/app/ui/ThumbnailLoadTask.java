/*
 * doInBackground draws the font preview with createFontPreview and keeps the bitmap in the preview
 * field. onPostExecute, on completion, stores that bitmap on the FontItem and sets it on the
 * holder's image view. doInBackground returns null, so the result travels only through the field.
 */
package app.ui;

import android.graphics.Bitmap;

import app.packs.DialogTask;
import app.packs.TextStyle;

/**
 * Draws a font's preview off the main thread, keeps it on the item and shows it in the cell.
 */
class ThumbnailLoadTask extends DialogTask {

    final FontGridAdapter owner;
    final FontItem        item;
    final ListItemHolder  holder;
    Bitmap                preview;

    ThumbnailLoadTask(FontGridAdapter owner,
                      FontItem        item,
                      ListItemHolder  holder) {

        this.owner  = owner;
        this.item   = item;
        this.holder = holder;

    }

    @Override
    protected Integer doInBackground(String... params) {
        // Uses the owner adapter's context together with the item's resource id and file name.
        preview = new TextStyle().createFontPreview(owner.context, item.resourceId, item.fileName);
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        item.preview = preview;
        holder.image.setImageBitmap(preview);
    }
}
