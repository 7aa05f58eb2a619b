/*
 * Builds preview bitmaps for every item of a pack on a background task and puts each into its
 * ImageView as soon as it is ready. doInBackground walks the items in row-major order, keeping a
 * row and column index, and makes each bitmap according to manager.packType: borders are drawn
 * onto a dark gray 128×128 square, filters are applied to the manager's preview image, and other
 * kinds are cut as tiles from one decoded sheet. Each finished index is published;
 * onProgressUpdate sets that bitmap on the view and clears its slot.
 */
package app.packs;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapBuildTask extends DialogTask {
    final PackItem item;
    Bitmap baseBitmap;
    Bitmap[] bitmaps;
    final ImageView[] views;
    final PackManager manager;
    /**
     * Decode downsampling for the sheet: 4 first, then 8 and 16 when decoding returns null.
     */
    int sampleSize;

    BitmapBuildTask(PackManager manager, PackItem item, ImageView[] views) {
        this.manager = manager;
        this.item = item;
        this.views = views;
        // One slot per item, emptied again as each is published.
        this.bitmaps = new Bitmap[item.totalCount];
        this.baseBitmap = null;
        this.sampleSize = 4;
    }
    @Override
    protected Integer doInBackground(String... params) {
        try {
            int rowIndex = 0;
            int columnIndex = 0;
            for (int index = 0; index < item.totalCount; index++) {

                // Result codes: 2 on cancel, 1 on an exception or OutOfMemoryError, null on
                // success; onPostExecute does not look at them.
                if (isCancelled()) return 2;

                if (manager.packType.equals("borders")) {
                    bitmaps[index] = BitmapUtils.createFilledBitmap(128, 128, 0xFF404040);
                    if (item.isFilterLike())
                        FrameDecorator.applyStyle(manager.screen, null, bitmaps[index], item.getBorderAt(index));
                    else {
                        // The sheet is decoded once and reused for later items; each null result
                        // retries with double and then quadruple the sample size.
                        if (baseBitmap == null)
                            baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize);
                        if (baseBitmap == null)
                            baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize * 2);
                        if (baseBitmap == null)
                            baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize * 4);

                        manager.drawBorder(false, baseBitmap, item, rowIndex, columnIndex, sampleSize, bitmaps[index], 0xFFffffff, 0);
                    }
                }
                else if (manager.packType.equals("filters")) {
                    bitmaps[index] = BitmapUtils.copyBitmap(manager.filterPreview);
                    bitmaps[index] = BitmapEffects.applyNamedFilter(bitmaps[index],
                            item.getStringField(index, "code", ""),
                            item.getIntField(index, "valueBarDefault", 0)
                    );
                }
                else {
                    if (baseBitmap == null)
                        baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize);
                    if (baseBitmap == null)
                        baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize * 2);
                    if (baseBitmap == null)
                        baseBitmap = BitmapUtils.decodeSampled(item.bitmapCachePath(), sampleSize * 4);
                    if (item.mono == 1)
                        baseBitmap = BitmapUtils.tintBitmap(baseBitmap, item.color);
                    bitmaps[index] = BitmapUtils.getTile(baseBitmap,
                            item.getRowCount(), item.columnCount, rowIndex, columnIndex, 1);
                }
                // The index travels as a String because that is the task's progress type.
                publishProgress("" + index);
                // Advance in row-major order: with columnCount 3, indexes 0 to 2 are row 0 and
                // index 3 becomes row 1, column 0.
                columnIndex++;
                if (columnIndex == item.columnCount) {
                    rowIndex++;
                    columnIndex = 0;
                }
            }
        }
        catch (Exception error) {  return 1; }
        catch (OutOfMemoryError error) {  return 1; }

        return null;
    }
    @Override
    protected void onPostExecute(Integer result) {
        // Releases the decoded sheet once the task has ended.
        baseBitmap = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {

        int index = Integer.parseInt(values[0]);
        ImageView symbolView = views[index];
        if (symbolView != null) {
            Bitmap symbolBitmap = bitmaps[index];
            if (symbolBitmap != null)
                symbolView.setImageBitmap(symbolBitmap);
        }
        // The view holds its own reference, so the slot is cleared to stop the array keeping every
        // bitmap alive.
        bitmaps[index] = null;
    }

}
