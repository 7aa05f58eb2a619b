/*
 * Background task that prepares one pack item's thumbnail and shows it in that item's list view.
 * Filter packs draw an icon directly. Other packs download the item's mask once into a PNG cache
 * and then decode it; mono stickers are tinted, and borders draw a thumbnail from it. Any
 * exception or out-of-memory error returns 1, which leaves the view unchanged.
 */
package app.packs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.oblazo.multilayerphoto.R;

class ImageLoadTask extends DialogTask {
    final PackManager owner;
    final PackItem item;

    ImageLoadTask(PackManager owner, PackItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            if (owner.packType.equals("filters")) {
                item.drawPackIcon();
                return null;
            }

            final boolean cached = item.hasMaskCache();
            // Filter-like borders are drawn from nothing, so they skip both the download and the
            // decode.
            final boolean filterLike = owner.packType.equals("borders") && item.isFilterLike();
            if (!cached && !filterLike) {
                item.thumbBitmap = owner.downloadPicture(item.maskUrl());
                BitmapUtils.savePng(item.thumbBitmap, item.maskCachePath());
            }
            if (filterLike) {
                item.drawThumb(null);
            } else {
                // Decodes from the cache even right after a download, so in this branch the shown
                // bitmap is the saved PNG.
                item.thumbBitmap = BitmapFactory.decodeFile(item.maskCachePath());
                if (owner.packType.equals("stickers")) {
                    if (item.mono == 1) {
                        item.thumbBitmap = BitmapUtils.tintBitmap(item.thumbBitmap, item.color);
                    }
                }
                if (owner.packType.equals("borders")) {
                    item.drawThumb(item.thumbBitmap);
                }
            }
            return null;
        } catch (Exception e) {
            return 1;
        } catch (OutOfMemoryError oom) {
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer err) {
        if (err == null) {
            View mainView = item.thumbView;
            ImageView mainImg = mainView.findViewById(R.id.loListItemMainIcon);
            if (mainImg != null) {
                if (item.thumbBitmap != null) mainImg.setImageBitmap(item.thumbBitmap);
            }
            // Drops the bitmap reference once the view has it.
            item.thumbBitmap = null;
        }
    }

}
