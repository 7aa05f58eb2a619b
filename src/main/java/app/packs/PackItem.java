/*
 * Holds one downloadable pack's metadata and derives from it grid positions, cache file paths,
 * download URLs, per-item JSON values and a 96×96 thumbnail. Items sit row-major in a grid of
 * columnCount columns; rowOf, columnOf, indexOf and getRowCount convert between an index and a
 * position. itemsJson is parsed again on every accessor call, and a fallback value is returned
 * when parsing or lookup fails. Both thumbnail methods scale the pack icon resource to the full
 * bitmap and draw a 58×58 preview of the thumbIndex item over it.
 */
package app.packs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.oblazo.multilayerphoto.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackItem {
    final PackManager manager;

    int packId;

    /**
     * Tint applied to the sheet in BitmapBuildTask when mono is 1.
     */
    int color;

    String packName;
    int totalCount;
    int columnCount;
    int updated;

    String credits;
    String installSize;

    int mono;

    /**
     * Index of the item shown in the thumbnail.
     */
    int thumbIndex;

    /**
     * Text that does not parse as a JSON array makes every accessor return its fallback, and
     * getItemCount return 0.
     */
    String itemsJson;

    View thumbView;
    DialogTask loadTask;

    Bitmap thumbBitmap;

    PackItem(PackManager manager) {
        this.manager = manager;
        credits = "";
        installSize = "";
        mono = 0;
        thumbIndex = 0;
        itemsJson = "";
    }

    void drawThumb(final Bitmap srcBitmap) {

        this.thumbBitmap = BitmapUtils.createFilledBitmap(96, 96, 0x00000000);
        BitmapUtils.drawScaled(BitmapFactory.decodeResource(
                        manager.screen.getResources(), R.drawable.ico_pack), this.thumbBitmap
        );

        // Without a source sheet, the 58×58 preview comes from the border style at thumbIndex;
        // otherwise that item's tile is cut from the sheet and scaled to 58×58.
        Bitmap thumbSrc = null;
        // With no source sheet, the preview is drawn from the border style stored at the thumb
        // index.
        if (srcBitmap == null) {
            thumbSrc = BitmapUtils.createFilledBitmap(58, 58, 0x00000000);
            FrameDecorator.applyStyle(
                    manager.screen, null, thumbSrc, getBorderAt(thumbIndex)
            );
        }
        else
            thumbSrc = BitmapUtils.scaleBitmap(
                    BitmapUtils.getTile(
                            srcBitmap,
                            getRowCount(),
                            columnCount,
                            rowOf(thumbIndex),
                            columnOf(thumbIndex),
                            1
                    ),
                    58,
                    58
            );
        Canvas canvas = new Canvas(thumbBitmap);
        Matrix m = new Matrix();
        Paint paint = new Paint();
        // Offset (19, 14) leaves 19 px on each side (19 + 58 + 19 = 96), 14 px above and 24 px
        // below.
        m.postTranslate(19, 14);
        canvas.drawBitmap(thumbSrc, m, paint);
    }
    void drawPackIcon() {

        this.thumbBitmap = BitmapUtils.createFilledBitmap(96, 96, 0x00000000);
        BitmapUtils.drawScaled(BitmapFactory.decodeResource(
                manager.screen.getResources(), R.drawable.ico_pack),
                thumbBitmap
        );

        Bitmap thumbSrc = BitmapUtils.copyBitmap(manager.filterPreview);

        thumbSrc = BitmapEffects.applyFilter(thumbSrc, getStringField(thumbIndex, "code", ""));

        Canvas canvas = new Canvas(thumbBitmap);
        Matrix m = new Matrix();
        Paint paint = new Paint();
        m.postTranslate(19, 14);
        canvas.drawBitmap(thumbSrc, m, paint);
    }

    /**
     * Returns -1 when the element is missing or not an integer.
     */
    public int getBorderAt(int index) {
        try {
            JSONArray its = new JSONArray(itemsJson);
            return its.getInt(index);
        } catch (JSONException e) {
            return -1;
        }
    }

    int columnOf(int index) {
        // E.g. columnCount 4, index 10: row 10 / 4 = 2, column 10 − 8 = 2.
        return index - rowOf(index) * columnCount;
    }

    int rowOf(int index) {
        // A columnCount of zero throws ArithmeticException here and in getRowCount.
        return index / columnCount;
    }


    int getRowCount() {
        // Ceiling division: 10 items in 4 columns give 2 full rows, then a third for the
        // remainder.
        int result = totalCount / columnCount;
        if (result * columnCount < totalCount) result++;
        return result;
    }
    public int indexOf(int rowIndex, int columnIndex) {
        return rowIndex * columnCount + columnIndex;
    }
    public String getStringAt(int index) {
        try {
            JSONArray its = new JSONArray(itemsJson);
            return its.getString(index);
        } catch (JSONException e) {
            return "";
        }
    }

    public int getIntField(int index, String key, int defValue) {
        try {
            JSONArray its = new JSONArray(itemsJson);
            // Each element is read with getString and parsed again as an object; a missing key or
            // a bad element returns defValue.
            JSONObject item = new JSONObject(its.getString(index));
            return item.getInt(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public String getStringField(int index, String key, String defValue) {
        try {
            JSONArray its = new JSONArray(itemsJson);
            JSONObject item = new JSONObject(its.getString(index));
            return item.getString(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public int getItemCount() {
        try {
            JSONArray its = new JSONArray(itemsJson);
            return its.length();
        } catch (JSONException e) {
            return 0;
        }
    }

    boolean hasBitmapCache() {
        // A zero-length file counts as no cache.
        return FileUtils.fileExists(bitmapCachePath()) && (FileUtils.fileLength(bitmapCachePath()) > 0);
    }
    String bitmapCachePath() {
        // E.g. packId 12 gives "<packs dir>/pack12b"; maskCachePath ends in "m" instead.
        return FileUtils.getPacksDir() + "/pack" + packId + "b";
    }

    boolean hasMaskCache() {
        return (FileUtils.fileExists(maskCachePath()) &&
                FileUtils.fileLength(maskCachePath()) > 0);
    }
    String maskCachePath() {
        return FileUtils.getPacksDir() + "/pack" + packId + "m";
    }

    /**
     * True for every pack when the type is "filters", otherwise only for the listed ids; in a
     * borders pack, BitmapBuildTask draws these from stored border styles instead of a sheet.
     */
    public boolean isFilterLike() {
        return ((manager.packType.equals("filters")) ||
                (packId == 0) ||
                (packId == 14 ) ||
                (packId == 27 ) ||
                (packId == 28 ) ||
                (packId == 33 ) ||
                (packId == 34 ) ||
                (packId == 35 ) ||
                (packId == 36 )
        );
    }

    String maskUrl() {
        // E.g. packId 12 gives PACKS_URL + "/pack12m.png"; bitmapUrl ends in "b.png".
        return PackManager.PACKS_URL + "/pack" + packId + "m.png";
    }
    String bitmapUrl() {
        return PackManager.PACKS_URL + "/pack" + packId + "b.png";
    }

    void clearCache() {
        // Only the bitmap cache file is deleted; the mask file stays.
        FileUtils.deleteFile(bitmapCachePath());
    }
}
