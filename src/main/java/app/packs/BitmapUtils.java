/*
 * Static Android bitmap helpers: reading image size, EXIF rotation and DPI from files; decoding
 * whole files, tiles and regions into ARGB_8888 copies; drawing, flipping, warping and scaling
 * bitmaps through Matrix and Canvas; scanline flood fills and colour-distance masks over the
 * flattened layer image from LayerOps.flatten(); and building interleaved x,y vertex meshes. Mesh
 * builders return gridSize*gridSize points in row-major order, which warpWithMesh passes to
 * Canvas.drawBitmapMesh and drawMeshGrid draws as a lattice. Thumbnails flow from decodeThumbnail
 * through getExifRotation and the size readers to decodeRotatedThumbnail and decodeRegion. Many
 * helpers catch failures, including OutOfMemoryError, and return null, false or a fallback.
 */
package app.packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;

import app.layers.AppState;
import app.layers.LayerOps;

import com.caverock.androidsvg.SVG;

/**
 * The class is abstract and every member is static, so callers reach it only through the class
 * name.
 */
public abstract class BitmapUtils {
    public static final int[] WARP_TYPES = {4, 8, 16, 101, 201, 401, 301};

    /**
     * Four independent scans, each reading pixels with getPixel and stopping at the first pixel
     * whose alpha is above zero: rows from the top, rows from the bottom, columns from the left,
     * columns from the right. The right and bottom of the result are the indices of the last
     * opaque column and row themselves. A block of opaque pixels from (2,3) to (5,6) gives
     * Rect(2,3,5,6); a single opaque pixel at (3,4) gives left == right, so the fallback
     * Rect(0,0,width-1,height-1) is returned.
     */
    public static Rect getOpaqueBounds(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int right = width - 1;
        int bottom = height - 1;
        int left = 0;
        int row = 0;
        while (true) {
            // The top scan stops before the last row; if it finds no opaque row it resets row to
            // 0.
            if (row >= bottom) { row = 0; break; }
            int col = 0;
            boolean rowEmpty = true;
            while (true) {
                if (col >= width) { break; }
                if (Color.alpha(image.getPixel(col, row)) > 0) { rowEmpty = false; break; }
                col++;
            }
            if (!rowEmpty) { break; }
            row++;
        }
        // The bottom scan walks down to row 1 only; finding nothing leaves row2 at the last row
        // index.
        int row2 = bottom;
        while (true) {
            if (row2 <= 0) { row2 = bottom; break; }
            int col = 0;
            boolean rowEmpty = true;
            while (true) {
                if (col >= width) { break; }
                if (Color.alpha(image.getPixel(col, row2)) > 0) { rowEmpty = false; break; }
                col++;
            }
            if (!rowEmpty) { break; }
            row2--;
        }
        // The left scan stops before the last column and falls back to column 0 when no column has
        // an opaque pixel.
        int col = 0;
        while (true) {
            if (col >= right) { left = 0; break; }
            boolean colEmpty = true;
            for (int row3 = 0; row3 < height; row3++) {
                if (Color.alpha(image.getPixel(col, row3)) > 0) { colEmpty = false; break; }
            }
            if (!colEmpty) { left = col; break; }
            col++;
        }
        // The right scan walks down to column 1; finding nothing leaves col2 at the last column
        // index.
        int col2 = right;
        while (true) {
            if (col2 <= 0) { col2 = right; break; }
            boolean colEmpty = true;
            for (int row4 = 0; row4 < height; row4++) {
                if (Color.alpha(image.getPixel(col2, row4)) > 0) { colEmpty = false; break; }
            }
            if (!colEmpty) { break; }
            col2--;
        }
        // A degenerate box, where a side does not lie strictly before its opposite side, falls
        // back to the whole image minus its last row and column.
        return (left >= col2 || row >= row2) ? new Rect(0, 0, right, bottom) : new Rect(left, row, col2, row2);
    }

    /**
     * Returns the raw EXIF orientation tag, ORIENTATION_NORMAL when the tag is absent, and 0 when
     * the file cannot be read; getExifRotation turns both of the latter into no rotation.
     */
    private static int readExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes bounds only, so no pixel memory is allocated. Only a height of exactly 0 triggers
     * the second attempt, which parses path as a Uri and reads it through the app ContentResolver;
     * any exception there returns the first result.
     */
    public static int getImageHeight(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int height = opts.outHeight;
        if (height == 0) {
            // try-with-resources closes the stream on both the return path and the exception path.
            try (InputStream in = AppState.getContext().getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, opts);
                return opts.outHeight;
            } catch (Exception e) {
                return height;
            }
        }
        return height;
    }

    /**
     * Each size reader decodes the bounds separately, so the file (and possibly the Uri fallback)
     * is read twice.
     */
    public static int getImageMaxDimension(String path) {
        return Math.max(getImageWidth(path), getImageHeight(path));
    }

    /**
     * Converts the EXIF tag to clockwise degrees. Mirrored, transposed, unknown and unreadable
     * orientations all give 0.
     */
    public static int getExifRotation(String path) {
        int orientation = readExifOrientation(path);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:  return 90;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default:                                   return 0;
        }
    }

    /**
     * Same bounds-only decode and Uri fallback as getImageHeight, taking outWidth instead.
     */
    public static int getImageWidth(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        if (width == 0) {
            try (InputStream in = AppState.getContext().getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, opts);
                return opts.outWidth;
            } catch (Exception e) {
                return width;
            }
        }
        return width;
    }

    /**
     * Returns the mean of the X and Y resolutions, or -1.0 for any of these: a missing unit
     * (treated as 1), a unit other than inches, a missing, unparsable or non-positive resolution,
     * or an unreadable file. For example, X and Y stored as "30000/100" each give 300.0, which is
     * the form writeExifDpi produces.
     */
    public static double getExifDpi(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int resolutionUnit = parseIntOrDefault(exif.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT), 1);
            // 2 means the resolution is given in inches
            if (resolutionUnit != 2) { return -1.0; }
            float xResolution = parseFloatOrZero(exif.getAttribute(ExifInterface.TAG_X_RESOLUTION));
            float yResolution = parseFloatOrZero(exif.getAttribute(ExifInterface.TAG_Y_RESOLUTION));
            return (xResolution <= 0.0f || yResolution <= 0.0f) ? -1.0 : (xResolution + yResolution) / 2.0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1.0;
        }
    }

    /**
     * Draws src one-to-one into a new ARGB_8888 bitmap of the same size through the colour filter
     * from ColorFilters.saturationFilter; src is not drawn into, so the caller gets a separate
     * result.
     */
    public static Bitmap applyColorFilter(Bitmap src, float saturation) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(ColorFilters.saturationFilter(saturation));
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dst).drawBitmap(src, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        return dst;
    }

    /**
     * A colour1 equal to transparentColor is rejected outright. The flood fills pass their fill or
     * marker colour here, so a pixel that has already been filled never matches again and the fill
     * cannot loop. Otherwise each of A, R, G and B must differ by at most tolerance; >>> keeps
     * alpha unsigned. For example, 0xFF102030 against 0xFF152030 differs by 5 in red, so it fails
     * at tolerance 4 and passes at 5.
     */
    public static boolean isColorSimilar(int color1, int color2, int transparentColor, int tolerance) {
        if (color1 == transparentColor) { return false; }
        int da = Math.abs((color1 >>> 24)        - (color2 >>> 24));
        int dr = Math.abs(((color1 >> 16) & 255) - ((color2 >> 16) & 255));
        int dg = Math.abs(((color1 >> 8)  & 255) - ((color2 >> 8)  & 255));
        int db = Math.abs((color1 & 255)          - (color2 & 255));
        return da <= tolerance && dr <= tolerance && dg <= tolerance && db <= tolerance;
    }

    /**
     * Maps a copy, so the caller array is left as it was. When inverse is set and the matrix
     * cannot be inverted, Matrix.invert leaves inv as the identity, and the points come back
     * unmapped.
     */
    public static float[] mapPoints(float[] srcPoints, Matrix matrix, boolean inverse) {
        float[] result = srcPoints.clone();
        if (inverse) {
            Matrix inv = new Matrix();
            matrix.invert(inv);
            inv.mapPoints(result);
        } else {
            matrix.mapPoints(result);
        }
        return result;
    }

    /**
     * Null or unparsable text gives 0, which getExifDpi treats as no resolution. For example,
     * "7200/100" parses as 7200 divided by 100, giving 72.0.
     */
    private static float parseFloatOrZero(String value) {
        if (value == null) { return 0.0f; }
        // ExifInterface gives rationals as "n/d", the form writeExifDpi stores.
        int slash = value.indexOf('/');
        try { return slash < 0 ? Float.parseFloat(value) : Float.parseFloat(value.substring(0, slash)) / Float.parseFloat(value.substring(slash + 1)); } catch (NumberFormatException e) { return 0.0f; }
    }

    /**
     * Null or non-integer text yields defaultValue.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) { return defaultValue; }
        try { return Integer.parseInt(value); } catch (NumberFormatException e) { return defaultValue; }
    }

    /**
     * Stretches all of src over all of dst, ignoring aspect ratio, and blends with the default
     * source-over mode on top of whatever dst already holds.
     */
    public static void drawScaled(Bitmap src, Bitmap dst) {
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                              new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
    }

    /**
     * Same full-bitmap stretch, but filtering, alpha and blend mode come entirely from the caller
     * paint.
     */
    public static void drawScaledWithPaint(Bitmap src, Bitmap dst, Paint paint) {
        new Canvas(dst).drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                                        new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
    }

    /**
     * Maps srcRect onto dstRect in dst with bilinear filtering, scaling when the two rects differ
     * in size.
     */
    public static void drawRegion(Bitmap src, Rect srcRect, Bitmap dst, Rect dstRect) {
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, srcRect, dstRect, paint);
    }

    /**
     * Scales the watermark so its width is one sixth of the target's shorter side, then anchors
     * its bottom-right corner 10 px from the right edge and 1 px above the bottom. For example, a
     * 1200x900 target and a 300 px wide watermark give ratio 3 and scale 0.5, so it is drawn 150
     * px wide. Failures are ignored, including a resource that does not decode, and the target is
     * then left untouched.
     */
    public static void drawWatermark(Bitmap target, Context context, int resId) {
        try {
            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), resId);
            Matrix matrix = new Matrix();
            float ratio = (float) Math.min(target.getWidth(), target.getHeight()) / watermark.getWidth();
            float normScale = ratio * 1.0f / 6.0f;
            // The first translation puts the watermark's bottom-right corner at the origin, so the
            // scale keeps that corner fixed and the last translation places it.
            matrix.postTranslate(-watermark.getWidth(), -watermark.getHeight());
            matrix.postScale(normScale, normScale);
            matrix.postTranslate(target.getWidth() - 10, target.getHeight() - 1);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(watermark, matrix, paint);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Sends the four corners of src, in the order top-left, top-right, bottom-right, bottom-left,
     * to the four x,y pairs in destPoly, which must hold at least 8 floats in the same order. Four
     * point pairs give a perspective transform. The output keeps the size of src, and it is null
     * when allocation fails.
     */
    public static Bitmap warpToQuad(Bitmap src, float[] destPoly) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = createBitmapSafe(width, height);
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(new float[] { 0.0f, 0.0f, width, 0.0f, width, height, 0.0f, height },
                                 0, destPoly, 0, 4);
            canvas.drawBitmap(src, matrix, paint);
        }
        return dst;
    }

    /**
     * Calls LayerOps.flatten() on every call and reads one pixel from it; any failure, including
     * coordinates outside the image, yields opaque black.
     */
    public static int getLayerPixel(int x, int y) {
        try {
            return LayerOps.flatten().getPixel(x, y);
        } catch (Exception | OutOfMemoryError e) {
            return Color.BLACK;
        }
    }

    /**
     * Bilinear-filtered resize to exact dimensions; the aspect ratio is not preserved.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Replaces, inside dst, the 4-connected area of pixels within threshold of the origin's colour
     * with the matching src pixels. The scanline fill paints visited pixels opaque black in dst,
     * and isColorSimilar rejects black, so each pixel is filled once and a queued seed that was
     * filled later does nothing. Every candidate is compared with the origin colour, not with its
     * neighbour, so the area cannot drift. A black origin pixel fills nothing. src must be at
     * least as large as dst.
     */
    public static void restoreFloodFill(Bitmap dst, Bitmap src, Point origin, int threshold) {
        Point currentOrigin = origin;
        Log.d("info", "restoreFloodFillWithThreshold");
        int width = dst.getWidth();
        int height = dst.getHeight();
        Queue<Point> pendingStart = new LinkedList<>();
        Queue<Point> pendingPixels = new LinkedList<>();
        int targetColor = dst.getPixel(origin.x, origin.y);
        // regionMask marks the filled region when allocated. If allocation returns null, the
        // coordinates are queued in pendingPixels and copied after the fill instead.
        Bitmap regionMask = createBitmapSafe(dst.getWidth(), dst.getHeight());
        while (true) {
            int x = currentOrigin.x;
            int y = currentOrigin.y;
            // Extends the span left from the seed before filling rightward, so each row segment is
            // painted in one pass.
            while (x > 0 && isColorSimilar(dst.getPixel(x - 1, y), targetColor, Color.BLACK, threshold)) { x--; }
            boolean skipUp = false;
            boolean skipDown = false;
            while (x < width) {
                if (!isColorSimilar(dst.getPixel(x, y), targetColor, Color.BLACK, threshold)) { break; }
                dst.setPixel(x, y, Color.BLACK);
                if (regionMask == null) {
                    pendingPixels.add(new Point(x, y));
                } else {
                    regionMask.setPixel(x, y, Color.BLACK);
                }
                // skipUp queues one seed per run of matching pixels above. It stays set while the
                // pixels above keep matching and clears at a gap, so the next run gets its own
                // seed.
                if (!skipUp && y > 0 && isColorSimilar(dst.getPixel(x, y - 1), targetColor, Color.BLACK, threshold)) {
                    pendingStart.add(new Point(x, y - 1));
                    skipUp = true;
                } else if (skipUp && y > 0) {
                    skipUp = isColorSimilar(dst.getPixel(x, y - 1), targetColor, Color.BLACK, threshold);
                }
                // The same one-seed-per-run rule for the row below, written as the inverse
                // condition: re-check skipDown when no seed is needed, otherwise queue one.
                if (skipDown || y >= height - 1 || !isColorSimilar(dst.getPixel(x, y + 1), targetColor, Color.BLACK, threshold)) {
                    if (skipDown && y < height - 1) {
                        skipDown = isColorSimilar(dst.getPixel(x, y + 1), targetColor, Color.BLACK, threshold);
                    }
                } else {
                    pendingStart.add(new Point(x, y + 1));
                    skipDown = true;
                }
                x++;
            }
            Point next = pendingStart.poll();
            if (next == null) { break; }
            currentOrigin = next;
        }
        // regionMask is transparent outside the filled region: the region is cleared in dst,
        // then takes the src pixels exactly (also transparent ones) and nothing else changes.
        if (regionMask != null) {
            Paint paint = new Paint();
            // Clearing the region first means that the final plain draw over transparent pixels
            // reproduces src alpha exactly, instead of blending with the black marks.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            new Canvas(dst).drawBitmap(regionMask, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            new Canvas(regionMask).drawBitmap(src, 0, 0, paint);
            new Canvas(dst).drawBitmap(regionMask, 0, 0, null);
        } else {
            // Fallback path: copies src into dst one pixel at a time for each coordinate recorded
            // during the fill.
            while (true) {
                Point p = pendingPixels.poll();
                if (p == null) { return; }
                dst.setPixel(p.x, p.y, src.getPixel(p.x, p.y));
            }
        }
    }

    /**
     * Rotates 90 degrees counter-clockwise into a new bitmap whose width and height are swapped;
     * returns null on any failure, including running out of memory.
     */
    public static Bitmap rotateCounterClockwise(Bitmap src) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90.0f);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * Creates or overwrites the file at path. true means the stream opened, was written, flushed
     * and closed without an exception; any exception gives false.
     */
    public static boolean saveJpeg(Bitmap src, String path, int quality) {
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * EXIF DPI is written only after a successful save, and its own result does not affect the
     * return value.
     */
    public static boolean saveJpegWithDpi(Bitmap src, String path, int quality, double dpi) {
        boolean result = saveJpeg(src, path, quality);
        if (result) { writeExifDpi(path, dpi); }
        return result;
    }

    /**
     * PNG is lossless, so the quality value of 100 is ignored by compress; the success rules match
     * saveJpeg.
     */
    public static boolean savePng(Bitmap src, String path) {
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * As saveJpegWithDpi: the return value reflects only the PNG save, not the DPI write.
     */
    public static boolean savePngWithDpi(Bitmap src, String path, double dpi) {
        boolean result = savePng(src, path);
        if (result) { writeExifDpi(path, dpi); }
        return result;
    }

    /**
     * Writes inches as the unit and both resolutions as rationals over 100, truncating below two
     * decimals. For example, dpi 72.456 becomes "7245/100", which getExifDpi reads back as 72.45.
     * Any exception, including a format ExifInterface cannot save, returns false.
     */
    public static boolean writeExifDpi(String path, double dpi) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2");
            int dpiInt = (int) (dpi * 100.0);
            exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, dpiInt + "/100");
            exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, dpiInt + "/100");
            exif.saveAttributes();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cuts src into a rows by cols grid using integer division, so leftover pixels at the right
     * and bottom edges fall in no tile. The chosen tile is then downscaled by sampleSize. For
     * example, a 1000x750 bitmap split into 3 rows and 4 columns gives 250x250 tiles; tile (1,2)
     * starts at (500,250), and sampleSize 2 makes it 125x125. A zero divisor or a failed
     * allocation returns null.
     */
    public static Bitmap getTile(Bitmap src, int rows, int cols, int tileRow, int tileCol, int sampleSize) {
        Bitmap dst = null;
        try {
            int tileWidth   = src.getWidth()  / cols;
            int tileHeight  = src.getHeight() / rows;
            int left        = tileCol * tileWidth;
            int top         = tileRow * tileHeight;
            Rect srcRect    = new Rect(left, top, left + tileWidth, top + tileHeight);
            dst = Bitmap.createBitmap(tileWidth / sampleSize, tileHeight / sampleSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(src, srcRect, new Rect(0, 0, tileWidth / sampleSize, tileHeight / sampleSize), paint);
        } catch (Exception | OutOfMemoryError e) {
        }
        return dst;
    }

    /**
     * Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * getDisplayDensity());
    }

    public static float getDisplayDensity() {
        return AppState.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Gives the position of mesh point pointIndex of totalPoints along a span of length amplitude.
     * Gaps form a geometric series with ratio 1 - 2*easeStrength/500, and seed is chosen so that
     * all totalPoints gaps add up to amplitude. For example, amplitude 100, totalPoints 2 and
     * strength 125 give ratio 0.5 and seed 66.67, so point 1 sits at 66.67 and point 2 at 100.
     * Positive strength shrinks later gaps; negative strength grows them.
     */
    public static double sumDecayingSeries(double amplitude, int totalPoints, int pointIndex, double easeStrength) {
        double total = 0.0;
        if (pointIndex == 0) { return 0.0; }
        // pointIndex/totalPoints is integer division equal to 1 here, so the last point lands
        // exactly on amplitude.
        if (pointIndex == totalPoints) { return amplitude * (pointIndex / totalPoints); }
        // Zero strength takes the even-spacing branch, which also avoids a 0/0 in the seed
        // formula, where ratio would be 1.
        if (easeStrength == 0.0) { return (amplitude * pointIndex) / totalPoints; }
        double ratio = 1.0 - ((2.0 * easeStrength) / 500.0);
        double seed  = (amplitude * (1.0 - ratio)) / (1.0 - Math.pow(ratio, totalPoints));
        for (int i = 0; i < pointIndex; i++) {
            total += Math.pow(ratio, i) * seed;
        }
        return total;
    }

    /**
     * Writes a red mask into dst from the flattened layers: the alpha fades linearly with the
     * largest RGB channel difference from referenceColor, and pixels farther than range+1 become
     * fully transparent. For example, with range 9, distance 0 keeps the pixel's alpha, distance 5
     * halves it, and distance 10 gives alpha 0. dst must be at least the flattened size; a failure
     * part way leaves the rows already written.
     */
    public static void fadeByColorDistance(Bitmap dst, int referenceColor, int range) {
        try {
            Bitmap src = LayerOps.flatten();
            int width  = src.getWidth();
            int height = src.getHeight();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel    = src.getPixel(x, y);
                    int distance = colorDistance(pixel, referenceColor);
                    if (distance > range + 1) {
                        dst.setPixel(x, y, 0);
                    } else {
                        float fade = 1.0f - (distance / (range + 1.0f));
                        int   alpha = (int) (Color.alpha(pixel) * fade);
                        dst.setPixel(x, y, Color.argb(alpha, 255, 0, 0));
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Like sumDecayingSeries, except that the exponent climbs to the middle and then mirrors back,
     * so spacing changes toward the centre and reverses after it. seed spreads amplitude/2 over
     * half the points. For example, totalPoints 5 gives half 2.5 and exponents 0, 1, 2, 1, 0 for i
     * = 0 to 4. The first and last points are pinned to 0 and amplitude.
     */
    public static double sumPingPongSeries(double amplitude, int totalPoints, int pointIndex, float easeStrength) {
        if (pointIndex == 0) { return 0.0; }
        if (pointIndex == totalPoints) { return amplitude * (pointIndex / totalPoints); }
        if (easeStrength == 0.0f) { return (amplitude * pointIndex) / totalPoints; }
        double half  = totalPoints / 2.0;
        // Computed in float and then widened to double, so ratio carries float rounding.
        double ratio = 1.0f - ((2.0f * easeStrength) / 500.0f);
        double seed  = (amplitude / 2.0) * (1.0 - ratio) / (1.0 - Math.pow(ratio, half));
        double total = 0.0;
        for (int i = 0; i < pointIndex; i++) {
            double exponent = i;
            // Past the middle, the exponent becomes half - (i - half + 1), which mirrors i around
            // the centre.
            if (!(exponent <= half)) {
                exponent = half - ((exponent - half) + 1.0);
            }
            total += Math.pow(ratio, exponent) * seed;
        }
        return total;
    }

    /**
     * Uses the low byte of each pixel from the "grey" filtered flattened image as its grey level.
     * Levels inside [low, high] keep the pixel's alpha as red; levels within range outside the
     * band fade linearly; anything farther out becomes transparent. For example, with low 100,
     * high 150 and range 20, grey 90 gets half alpha and grey 170 gets alpha 0. With range 0,
     * every level outside the band takes the transparent branch, so the division by range is never
     * reached.
     */
    public static void applyGreyRangeMask(Bitmap dst, int low, int high, int range) {
        try {
            Bitmap src = BitmapEffects.applyFilter(LayerOps.flatten(), "grey");
            int width  = src.getWidth();
            int height = src.getHeight();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = src.getPixel(x, y);
                    int grey  = pixel & 255;
                    if (grey < (low - range) || grey > (high + range)) {
                        dst.setPixel(x, y, 0);
                    } else {
                        int distance = 0;
                        if (grey < low)  { distance = low  - grey; }
                        if (grey > high) { distance = grey - high; }
                        int alpha = distance == 0
                                ? Color.alpha(pixel)
                                : (int) ((1.0f - (distance / (float) range)) * Color.alpha(pixel));
                        dst.setPixel(x, y, Color.argb(alpha, 255, 0, 0));
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Draws stamp as a square of side density*zoom, at least 3 px, centred on (x,y) after mapping
     * through matrix. The scaled copy is created on every call and ignores the stamp's own aspect
     * ratio.
     */
    public static void drawStamp(Canvas canvas, Bitmap stamp, int x, int y, Matrix matrix, float zoom) {
        int size = Math.max(Math.round(getDisplayDensity() * zoom), 3);
        Bitmap scaled = Bitmap.createScaledBitmap(stamp, size, size, true);
        float[] point = mapPoints(new float[] { x, y }, matrix, false);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        int halfSize = size / 2;
        canvas.drawBitmap(scaled, point[0] - halfSize, point[1] - halfSize, paint);
    }

    /**
     * LightingColorFilter multiplies RGB by the black multiplier's zero channels and then adds
     * color, while alpha is left untouched. The result is a silhouette with src alpha in color's
     * RGB. toBlurredShadow uses this with black.
     */
    public static Bitmap tintBitmap(Bitmap src, int color) {
        LightingColorFilter filter = new LightingColorFilter(Color.BLACK, color);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(filter);
        int width  = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dst).drawBitmap(src, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        return dst;
    }

    /**
     * Maps the four corners through matrix so that rotation or skew shows, and draws the
     * quadrilateral as one path closed by a final lineTo back to the first corner; fill or stroke
     * comes from paint.
     */
    public static void drawTransformedRect(Canvas canvas, Rect rect, Matrix matrix, Paint paint) {
        int left   = rect.left;
        int top    = rect.top;
        int right  = rect.right;
        int bottom = rect.bottom;
        float[] corners = mapPoints(new float[] { left, top, right, top, right, bottom, left, bottom }, matrix, false);
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[4], corners[5]);
        path.lineTo(corners[6], corners[7]);
        path.lineTo(corners[0], corners[1]);
        canvas.drawPath(path, paint);
    }

    /**
     * Runs the same scanline fill as restoreFloodFill, but over the bitmap returned by
     * LayerOps.flatten(), marking it with fillColor and copying each filled pixel into dst.
     * fillColor is opaque red or fully transparent 0. Because fillColor doubles as the rejected
     * colour, an origin already equal to it fills nothing. Returns false on any failure, including
     * an origin outside the image or a dst smaller than the flattened image.
     */
    public static boolean floodFillTo(Bitmap dst, Point origin, boolean fillRed, int threshold) {
        try {
            Bitmap src = LayerOps.flatten();
            int fillColor   = fillRed ? Color.RED : 0;
            int width       = src.getWidth();
            int height      = src.getHeight();
            Queue<Point> pendingStart = new LinkedList<>();
            int targetColor = src.getPixel(origin.x, origin.y);
            Point currentOrigin = origin;
            while (true) {
                int x = currentOrigin.x;
                int y = currentOrigin.y;
                while (x > 0 && isColorSimilar(src.getPixel(x - 1, y), targetColor, fillColor, threshold)) { x--; }
                boolean skipUp = false;
                boolean skipDown = false;
                while (x < width) {
                    if (!isColorSimilar(src.getPixel(x, y), targetColor, fillColor, threshold)) { break; }
                    src.setPixel(x, y, fillColor);
                    dst.setPixel(x, y, fillColor);
                    if (!skipUp && y > 0 && isColorSimilar(src.getPixel(x, y - 1), targetColor, fillColor, threshold)) {
                        pendingStart.add(new Point(x, y - 1));
                        skipUp = true;
                    } else if (skipUp && y > 0) {
                        skipUp = isColorSimilar(src.getPixel(x, y - 1), targetColor, fillColor, threshold);
                    }
                    if (skipDown || y >= height - 1 || !isColorSimilar(src.getPixel(x, y + 1), targetColor, fillColor, threshold)) {
                        if (skipDown && y < height - 1) {
                            skipDown = isColorSimilar(src.getPixel(x, y + 1), targetColor, fillColor, threshold);
                        }
                    } else {
                        pendingStart.add(new Point(x, y + 1));
                        skipDown = true;
                    }
                    x++;
                }
                Point next = pendingStart.poll();
                if (next == null) { break; }
                currentOrigin = next;
            }
            return true;
        } catch (Exception | OutOfMemoryError e) {
            return false;
        }
    }

    /**
     * In-place scanline fill of bitmap. Candidates are compared with the origin colour within
     * threshold per channel, and already-filled pixels are rejected by colour. An origin already
     * holding fillColor therefore changes nothing, and a fill colour within the threshold of the
     * target still ends.
     */
    public static void floodFill(Bitmap bitmap, Point origin, int fillColor, int threshold) {
        Log.d("info", "floodFillWithThreshold");
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        Queue<Point> pendingStart = new LinkedList<>();
        int targetColor = bitmap.getPixel(origin.x, origin.y);
        Point currentOrigin = origin;
        while (true) {
            int x = currentOrigin.x;
            int y = currentOrigin.y;
            while (x > 0 && isColorSimilar(bitmap.getPixel(x - 1, y), targetColor, fillColor, threshold)) { x--; }
            boolean skipUp = false;
            boolean skipDown = false;
            while (x < width) {
                if (!isColorSimilar(bitmap.getPixel(x, y), targetColor, fillColor, threshold)) { break; }
                bitmap.setPixel(x, y, fillColor);
                if (!skipUp && y > 0 && isColorSimilar(bitmap.getPixel(x, y - 1), targetColor, fillColor, threshold)) {
                    pendingStart.add(new Point(x, y - 1));
                    skipUp = true;
                } else if (skipUp && y > 0) {
                    skipUp = isColorSimilar(bitmap.getPixel(x, y - 1), targetColor, fillColor, threshold);
                }
                if (skipDown || y >= height - 1 || !isColorSimilar(bitmap.getPixel(x, y + 1), targetColor, fillColor, threshold)) {
                    if (skipDown && y < height - 1) {
                        skipDown = isColorSimilar(bitmap.getPixel(x, y + 1), targetColor, fillColor, threshold);
                    }
                } else {
                    pendingStart.add(new Point(x, y + 1));
                    skipDown = true;
                }
                x++;
            }
            Point next = pendingStart.poll();
            if (next == null) { break; }
            currentOrigin = next;
        }
    }

    /**
     * Largest of the three RGB channel differences; alpha is ignored. For example, 0x80FF0000
     * against 0xFF000010 gives 255.
     */
    public static int colorDistance(int color1, int color2) {
        int dr = Math.abs(((color1 >> 16) & 255) - ((color2 >> 16) & 255));
        int dg = Math.abs(((color1 >> 8)  & 255) - ((color2 >> 8)  & 255));
        int db = Math.abs((color1 & 255)          - (color2 & 255));
        return Math.max(dr, Math.max(dg, db));
    }

    /**
     * Treats mesh as a square row-major lattice whose side is the truncated square root of its
     * point count. It draws one segment between each horizontal neighbour, then each vertical
     * neighbour, and then a stamp on every point. combined applies matrix first and then
     * extraMatrix.
     */
    public static void drawMeshGrid(Canvas canvas, Matrix matrix, Matrix extraMatrix,
                                     float[] mesh, Bitmap stamp, float zoom) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(AppState.filterBitmap);
        Matrix combined = new Matrix(matrix);
        combined.postConcat(extraMatrix);
        int totalPoints = mesh.length / 2;
        int gridSize = (int) Math.sqrt(totalPoints);
        for (int row = 0; row < gridSize; row++) {
            // The inner bound gridSize - 1 keeps index + 1 inside the same row.
            for (int col = 0; col < gridSize - 1; col++) {
                int index = row * gridSize + col;
                float[] seg = mapPoints(
                    new float[] { mesh[index * 2], mesh[(index * 2) + 1],
                                  mesh[(index + 1) * 2], mesh[((index + 1) * 2) + 1] },
                    combined, false);
                canvas.drawLines(seg, paint);
            }
        }
        for (int row = 0; row < gridSize - 1; row++) {
            for (int col = 0; col < gridSize; col++) {
                int index = row * gridSize + col;
                float[] seg = mapPoints(
                    new float[] { mesh[index * 2], mesh[(index * 2) + 1],
                                  mesh[((row + 1) * gridSize + col) * 2],
                                  mesh[(((row + 1) * gridSize) + col) * 2 + 1] },
                    combined, false);
                canvas.drawLines(seg, paint);
            }
        }
        for (int i = 0; i < totalPoints; i++) {
            // Points are truncated to int before drawStamp maps them again through combined.
            drawStamp(canvas, stamp, (int) mesh[i * 2], (int) mesh[(i * 2) + 1], combined, zoom);
        }
    }

    /**
     * Default paint: solid fill with no anti-aliasing, drawn over the existing pixels.
     */
    public static void fillRect(Bitmap dst, RectF rect, int color) {
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

    /**
     * Mirrors around x = width/2 with integer halving, so x maps to 2*(width/2) - x; returns null
     * when allocation fails.
     */
    public static Bitmap flipHorizontal(Bitmap src) {
        int width = src.getWidth();
        Bitmap dst = createBitmapSafe(width, src.getHeight());
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-width / 2, 0.0f);
            matrix.postScale(-1.0f, 1.0f);
            matrix.postTranslate(width / 2, 0.0f);
            canvas.drawBitmap(src, matrix, paint);
        }
        return dst;
    }

    /**
     * Mirrors around y = height/2 with integer halving, so y maps to 2*(height/2) - y; returns
     * null when allocation fails.
     */
    public static Bitmap flipVertical(Bitmap src) {
        int width  = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = createBitmapSafe(width, height);
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            matrix.postTranslate(0.0f, -height / 2);
            matrix.postScale(1.0f, -1.0f);
            matrix.postTranslate(0.0f, height / 2);
            canvas.drawBitmap(src, matrix, paint);
        }
        return dst;
    }

    /**
     * An SVG without a positive size is treated as 512x512. With a contentMatrix, the SVG is first
     * fitted inside the canvas and centred, and contentMatrix is applied after that.
     * For example, a 100x100 SVG on a 1000x500 canvas is scaled by 5 and offset by (250, 0).
     * Without a matrix it is centred at its own size, unscaled. Any failure prints a stack trace
     * and draws nothing.
     */
    public static void drawSvg(String path, Canvas canvas, Matrix contentMatrix, Paint paint) {
        if (path == null || path.isEmpty()) { return; }
        try {
            // The path string is passed to SVG.getFromString, which parses its text as SVG markup.
            SVG svg = SVG.getFromString(path);
            float svgWidth  = svg.getDocumentWidth();
            float svgHeight = svg.getDocumentHeight();
            if (svgWidth <= 0 || svgHeight <= 0) {
                svgWidth  = 512.0f;
                svgHeight = 512.0f;
                // Writing the fallback size back into the SVG makes it render at 512x512, matching
                // the fit arithmetic.
                svg.setDocumentWidth(svgWidth);
                svg.setDocumentHeight(svgHeight);
            }
            float stencilWidth  = canvas.getWidth();
            float stencilHeight = canvas.getHeight();
            // The SVG is rendered off-screen first, so paint alpha and blend mode apply to the
            // finished image as a whole when it is composited.
            Bitmap tempBitmap = Bitmap.createBitmap((int) stencilWidth, (int) stencilHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            boolean hasMatrix = contentMatrix != null;
            Matrix fitMatrix = new Matrix();
            if (hasMatrix) {
                float scaleX = stencilWidth  / svgWidth;
                float scaleY = stencilHeight / svgHeight;
                float fitScale = Math.min(scaleX, scaleY);
                float scaledWidth  = svgWidth  * fitScale;
                float scaledHeight = svgHeight * fitScale;
                fitMatrix.postScale(fitScale, fitScale);
                fitMatrix.postTranslate((stencilWidth - scaledWidth) / 2.0f, (stencilHeight - scaledHeight) / 2.0f);
                // postConcat applies contentMatrix after the fit, so it works in canvas
                // coordinates.
                fitMatrix.postConcat(contentMatrix);
            } else {
                fitMatrix.postTranslate((stencilWidth - svgWidth) / 2.0f, (stencilHeight - svgHeight) / 2.0f);
            }
            tempCanvas.save();
            tempCanvas.concat(fitMatrix);
            svg.renderToCanvas(tempCanvas);
            tempCanvas.restore();
            canvas.drawBitmap(tempBitmap, 0.0f, 0.0f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Regular lattice from (0,0) using integer steps, so the last row and column can fall short of
     * the edges. For example, width 1000 with gridSize 4 steps by 333 and ends at 999. gridSize
     * must be at least 2, because 1 divides by zero.
     */
    public static float[] buildGridMesh(int width, int height, int gridSize) {
        float[] mesh = new float[gridSize * gridSize * 2];
        int stepX = width  / (gridSize - 1);
        int stepY = height / (gridSize - 1);
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int index = (gridSize * row + col) * 2;
                mesh[index]     = stepX * col;
                mesh[index + 1] = stepY * row;
            }
        }
        return mesh;
    }

    /**
     * Linear interpolation with integer arithmetic, so the last row or column gets close to
     * endColor without reaching it. For example, alpha from 0 to 255 over height 256 gives 254 on
     * row 255. Each pixel is set one by one, and a zero size makes createBitmap throw.
     */
    public static Bitmap createGradientBitmap(int width, int height, int startColor, int endColor, boolean vertical) {
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int alpha, red, green, blue;
                if (vertical) {
                    alpha = Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * y / height;
                    red   = Color.red(startColor)   + (Color.red(endColor)   - Color.red(startColor))   * y / height;
                    green = Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * y / height;
                    blue  = Color.blue(startColor)  + (Color.blue(endColor)  - Color.blue(startColor))  * y / height;
                } else {
                    alpha = Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * x / width;
                    red   = Color.red(startColor)   + (Color.red(endColor)   - Color.red(startColor))   * x / width;
                    green = Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * x / width;
                    blue  = Color.blue(startColor)  + (Color.blue(endColor)  - Color.blue(startColor))  * x / width;
                }
                dst.setPixel(x, y, Color.argb(alpha, red, green, blue));
            }
        }
        return dst;
    }

    /**
     * drawBitmapMesh receives gridSize-1 cells each way, so mesh must hold gridSize*gridSize
     * points in src pixel coordinates, as the build*Mesh methods produce. The result has the size
     * of src, and it is null when allocation fails.
     */
    public static Bitmap warpWithMesh(Bitmap src, float[] mesh) {
        int gridSize = (int) Math.sqrt(mesh.length / 2);
        Bitmap dst = createBitmapSafe(src.getWidth(), src.getHeight());
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmapMesh(src, gridSize - 1, gridSize - 1, mesh, 0, null, 0, paint);
        }
        return dst;
    }

    /**
     * Blurs src with a downscale-and-restore fallback before API 17 and with
     * BitmapEffects.blurBitmap otherwise, then tints it black to make a shadow. A blur failure
     * returns null; a tint failure leaves the untinted blur.
     */
    public static Bitmap toBlurredShadow(Bitmap src, int blurRadius) {
        Bitmap result = null;
        try {
            if (AppState.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = BitmapEffects.downscaleAndRestore(src, blurRadius);
            } else {
                result = BitmapEffects.blurBitmap(AppState.getContext(), src, blurRadius);
            }
            result = tintBitmap(result, Color.BLACK);
        } catch (Exception | OutOfMemoryError e) {
        }
        return result;
    }

    /**
     * Central allocation guard: returns null instead of throwing, for out-of-memory and for
     * invalid sizes such as zero.
     */
    public static Bitmap createBitmapSafe(int width, int height) {
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * SRC mode writes the colour, alpha included, straight into every pixel. Failure returns null.
     */
    public static Bitmap createFilledBitmap(int width, int height, int color) {
        Bitmap dst = null;
        try {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(dst).drawColor(color, PorterDuff.Mode.SRC);
        } catch (Exception | OutOfMemoryError e) {
        }
        return dst;
    }

    /**
     * No scaling: the centre of src is placed on the centre of the output, so a larger src is
     * cropped evenly. For example, 300x200 into 100x100 is offset by (-100,-50).
     */
    public static Bitmap centerInSize(Bitmap src, int width, int height) {
        int srcWidth  = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap dst = createBitmapSafe(width, height);
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-srcWidth / 2, -srcHeight / 2);
            matrix.postTranslate(width / 2, height / 2);
            canvas.drawBitmap(src, matrix, paint);
        }
        return dst;
    }

    /**
     * Bends the rows of a lattice with two weighted sine terms. The A term fades from full
     * strength at the top to zero at the bottom; the B term works the other way. For example,
     * height 100 and strengthA 10 give amountA 10: at the top centre, where phase is 1, y moves
     * from 0 to 10. With strengthA -10 the centre stays put and the top edges move down 10.
     */
    public static float[] buildWaveMesh(int width, int height, int gridSize, float strengthA, float strengthB) {
        float[] mesh = new float[gridSize * gridSize * 2];
        // width / (gridSize - 1) is integer division before the float assignment, so spacing is
        // truncated as in buildGridMesh.
        float stepX = width  / (gridSize - 1);
        float stepY = height / (gridSize - 1);
        float amountA = (strengthA * height) / 100.0f;
        float amountB = (strengthB * height) / 100.0f;
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                float y     = stepY * row;
                float x     = stepX * col;
                // phase is 0 at the left and right edges and 1 at the centre column.
                float phase = (float) Math.sin(((x * 3.141592653589793d) / width));
                float offsetA = (((height - y) / height) * amountA) * (amountA > 0.0f ? phase : 1.0f - phase);
                float offsetB = ((y / height) * amountB) * (amountB > 0.0f ? phase : 1.0f - phase);
                // Negative amounts use 1 - phase and are negated back, which moves the edges
                // instead of the centre and keeps the offset positive.
                if (amountA < 0.0f) { offsetA = -offsetA; }
                if (amountB < 0.0f) { offsetB = -offsetB; }
                float finalY = (y + offsetA) - offsetB;
                int index = (gridSize * row + col) * 2;
                mesh[index]     = x;
                mesh[index + 1] = finalY;
            }
        }
        return mesh;
    }

    /**
     * The longer side becomes maxDimension and the other follows the aspect ratio; a square takes
     * the second branch. For example, 400x300 with maxDimension 200 gives 200x150. Returns null
     * when allocation fails.
     */
    public static Bitmap scaleKeepAspect(Bitmap src, int maxDimension) {
        float aspect = src.getWidth() / (float) src.getHeight();
        int width  = aspect > 1.0f ? maxDimension : (int) (maxDimension * aspect);
        int height = aspect > 1.0f ? (int) (maxDimension / aspect) : maxDimension;
        Bitmap dst = createBitmapSafe(width, height);
        if (dst != null) { drawScaled(src, dst); }
        return dst;
    }

    /**
     * Lays rows over the height minus |amount|, starting at |amount|/2, then shifts each point by
     * amount/2 * sin(2*pi*x/width), because the upper and lower weights add up to 1. For example,
     * height 200 and strength 10 give amount 20, rows from y = 10 to 190, and a shift of +10 at a
     * quarter of the width and -10 at three quarters, so points stay within 0 to 200.
     */
    public static float[] buildVerticalWaveMesh(int width, int height, int gridSize, float strength) {
        float[] mesh = new float[gridSize * gridSize * 2];
        float amount    = (strength * height) / 100.0f;
        float absAmount = Math.abs(amount);
        float stepX = width  / (gridSize - 1);
        float stepY = (height - absAmount) / (gridSize - 1);
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                float y     = (absAmount / 2.0f) + (stepY * row);
                float x     = stepX * col;
                float phase = (float) Math.sin(((2.0d * x * 3.141592653589793d) / width));
                float upper = (height - y) / height * amount / 2.0f * phase;
                float lower = -amount * (y / height) / 2.0f * phase;
                int index = (gridSize * row + col) * 2;
                mesh[index]     = x;
                mesh[index + 1] = y + upper - lower;
            }
        }
        return mesh;
    }

    /**
     * Fits the longer side of src to size and centres it, leaving transparent bands. For example,
     * 800x400 at size 100 scales by 0.125 to 100x50, with 25 px bands above and below. Failure
     * returns null.
     */
    public static Bitmap createSquareThumbnail(Bitmap src, int size) {
        Bitmap dst = null;
        try {
            dst = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            int width  = src.getWidth();
            int height = src.getHeight();
            float scale = (float) size / Math.max(width, height);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-width / 2, -height / 2);
            matrix.postScale(scale, scale);
            matrix.postTranslate(size / 2, size / 2);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(src, matrix, paint);
        } catch (Exception | OutOfMemoryError e) {
        }
        return dst;
    }

    /**
     * Rectilinear lattice whose row heights and column widths follow sumDecayingSeries on their
     * own axes. The first row and column sit at 0 and the last exactly at height and width.
     */
    public static float[] buildEasedMesh(int width, int height, int gridSize, float strengthX, float strengthY) {
        float[] mesh = new float[gridSize * gridSize * 2];
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                float y = (float) sumDecayingSeries(height, gridSize - 1, row, strengthY);
                float x = (float) sumDecayingSeries(width,  gridSize - 1, col, strengthX);
                int index = (gridSize * row + col) * 2;
                mesh[index]     = x;
                mesh[index + 1] = y;
            }
        }
        return mesh;
    }

    /**
     * percent 50 leaves src at its size; lower values squeeze only horizontally and higher values
     * squeeze only vertically, by the distance from 50 over 52. For example, percent 24 halves the
     * width. The result is centred in a width x height bitmap, and it is null when allocation
     * fails.
     */
    public static Bitmap stretchByPercent(Bitmap src, int percent, int width, int height) {
        int srcWidth  = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap dst = createBitmapSafe(width, height);
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-srcWidth / 2, -srcHeight / 2);
            matrix.postScale(percent < 50 ? (1.0f - ((50 - percent) / 52.0f)) : 1.0f,
                             percent > 50 ? (1.0f - ((percent - 50) / 52.0f)) : 1.0f);
            matrix.postTranslate(width / 2, height / 2);
            canvas.drawBitmap(src, matrix, paint);
        }
        return dst;
    }

    /**
     * Like buildEasedMesh but spaced with sumPingPongSeries, so spacing changes symmetrically
     * toward the middle of each axis.
     */
    public static float[] buildPingPongMesh(int width, int height, int gridSize, float strengthX, float strengthY) {
        float[] mesh = new float[gridSize * gridSize * 2];
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                float y = (float) sumPingPongSeries(height, gridSize - 1, row, strengthY);
                float x = (float) sumPingPongSeries(width,  gridSize - 1, col, strengthX);
                int index = (gridSize * row + col) * 2;
                mesh[index]     = x;
                mesh[index + 1] = y;
            }
        }
        return mesh;
    }

    /**
     * Any rotation other than 0 or 180 counts as rotated and swaps the output shape. inSampleSize
     * is the integer ratio of source width to the matching output side; the decoder rounds it down
     * to a power of two, and values of 1 or less mean full size. For example, 4000x3000 at 400
     * gives a 400x300 output and inSampleSize 10, used as 8; the 500x375 tile is then scaled by
     * 0.8. At rotation 90 the output is 300x400.
     */
    public static Bitmap decodeRotatedThumbnail(String path, Rect bounds, int rotation, int maxDimension) {
        boolean rotated = rotation != 0 && rotation != 180;
        float aspect    = bounds.width() / (float) bounds.height();
        int width, height, inSampleSize;
        if (!rotated) {
            if (aspect < 1.0f) {
                width  = (int) (maxDimension * aspect);
                height = maxDimension;
            } else {
                width  = maxDimension;
                height = (int) (maxDimension / aspect);
            }
            inSampleSize = bounds.width() / width;
        } else {
            if (aspect > 1.0f) {
                width  = (int) (maxDimension / aspect);
                height = maxDimension;
            } else {
                width  = maxDimension;
                height = (int) (maxDimension * aspect);
            }
            inSampleSize = bounds.width() / height;
        }
        try {
            Bitmap tile = decodeRegion(path, bounds, inSampleSize);
            // Scaling by the longest tile side maps it to maxDimension whatever sample size the
            // decoder actually used.
            int longest = Math.max(tile.getWidth(), tile.getHeight());
            Bitmap dst  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            float scale = (float) maxDimension / longest;
            Matrix matrix = new Matrix();
            // Translating to the tile centre first makes the rotation and scale pivot there before
            // recentring in the output.
            matrix.postTranslate(-tile.getWidth() / 2, -tile.getHeight() / 2);
            matrix.postRotate(rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(width / 2, height / 2);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(tile, matrix, paint);
            return dst;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Passes the raw, unrotated file dimensions as the decode bounds; rotation is applied only
     * when drawing. A size that cannot be read returns null.
     */
    public static Bitmap decodeThumbnail(String path, int maxDimension) {
        int rotation = getExifRotation(path);
        int width    = getImageWidth(path);
        int height   = getImageHeight(path);
        if (width <= 0 || height <= 0) { return null; }
        return decodeRotatedThumbnail(path, new Rect(0, 0, width, height), rotation, maxDimension);
    }

    /**
     * Mutable copy in the same config; Bitmap.copy returns null when it cannot convert or
     * allocate.
     */
    public static Bitmap copyBitmap(Bitmap src) {
        return src.copy(src.getConfig(), true);
    }

    /**
     * Same copy-to-ARGB_8888 step as decodeRegion, but for the whole file.
     */
    public static Bitmap decodeSampled(String path, int inSampleSize) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inMutable = true;
            // A failed decode returns null, and the resulting exception in getWidth is caught, so
            // the method returns null.
            Bitmap decoded = BitmapFactory.decodeFile(path, opts);
            Bitmap copy = createBitmapSafe(decoded.getWidth(), decoded.getHeight());
            if (copy != null) {
                drawScaled(decoded, copy);
                return copy;
            }
            // When the ARGB_8888 copy cannot be allocated, the mutable decoded bitmap is returned
            // in whatever config the decoder chose.
            return decoded;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Same grid arithmetic as getTile, but only that region of the file is decoded, via
     * decodeRegion. The bounds are read twice, once for each side.
     */
    public static Bitmap decodeTile(String path, int rows, int cols, int tileRow, int tileCol, int sampleSize) {
        int imgWidth    = getImageWidth(path);
        int imgHeight   = getImageHeight(path);
        int tileWidth   = imgWidth  / cols;
        int tileHeight  = imgHeight / rows;
        int left        = tileCol * tileWidth;
        int top         = tileRow * tileHeight;
        Rect region     = new Rect(left, top, tileWidth + left, tileHeight + top);
        return decodeRegion(path, region, sampleSize);
    }

    /**
     * The decoder is released right after decoding. The result is redrawn at the same size into an
     * ARGB_8888 bitmap, falling back to the decoded bitmap when that allocation fails. Any failure
     * returns null, including a path that BitmapRegionDecoder cannot open or bounds outside the
     * image.
     */
    public static Bitmap decodeRegion(String path, Rect bounds, int inSampleSize) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inMutable = true;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            Bitmap decoded = decoder.decodeRegion(bounds, opts);
            decoder.recycle();
            Bitmap copy = createBitmapSafe(decoded.getWidth(), decoded.getHeight());
            if (copy != null) {
                drawScaled(decoded, copy);
                decoded = copy;
            }
            return decoded;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
