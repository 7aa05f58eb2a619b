/*
 * Reduces an image to a fixed palette with Floyd–Steinberg error diffusion. Palettes come either
 * as ARGB int arrays, turned into RgbColor arrays by toRgbColors, or as ready RgbColor arrays.
 * ditherBitmap copies the pixels into a working grid, then scans rows top to bottom and left to
 * right, replacing each pixel with the palette entry nearest under colorDistance and spreading the
 * leftover error onto neighbors not yet visited. While scanning it checks the current screen's
 * cancelable task to stop early and to report progress.
 */
package app.packs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.oblazo.multilayerphoto.view.MainEditScreen;

import app.layers.AppState;

public abstract class DitherUtils {
    /**
     * Static, so it holds the clamp argument of the most recent ditherBitmap call for every
     * caller.
     */
    public static boolean clampChannels;

    public static int[] ibm51Colors = new int[]{
            0xFF323C39,
            0xFFD3C9A1
    };
    public static int[] zxSpectrumColors = new int[]{
            0xFF000000,
            0xFF0000D8,
            0xFF0000FF,
            0xFFD80000,
            0xFFFF0000,
            0xFFD800D8,
            0xFFFF00FF,
            0xFF00D800,
            0xFF00FF00,
            0xFF00D8D8,
            0xFF00FFFF,
            0xFFD8D800,
            0xFFFFFF00,
            0xFFD8D8D8,
            0xFFFFFFFF
    };
    public static int[] commodore64Colors = new int[]{
            0xFF000000,
            0xFF626262,
            0xFF898989,
            0xFFADADAD,
            0xFFFFFFFF,
            0xFF9F4E44,
            0xFFCB7E75,
            0xFF6D5412,
            0xFFA1683C,
            0xFFC9D487,
            0xFF9AE29B,
            0xFF5CAB5E,
            0xFF6ABFC6,
            0xFF887ECB,
            0xFF50459B,
            0xFFA057A3
    };
    public static int[] end16Colors = new int[]{
            0xFFE4A672,
            0xFFB86F50,
            0xFF743F39,
            0xFF3F2832,
            0xFF9E2835,
            0xFFE53B44,
            0xFFFB922B,
            0xFFFFE762,
            0xFF63C64D,
            0xFF327345,
            0xFF193D3F,
            0xFF4F6781,
            0xFFAFBFD2,
            0xFFFFFFFF,
            0xFF2CE8F4,
            0xFF0484D1
    };
    public static int[] sls8Colors = new int[]{
            0xFF0D2B45,
            0xFF203C56,
            0xFF544E68,
            0xFF8D697A,
            0xFFD08159,
            0xFFFFAA5E,
            0xFFFFD4A3,
            0xFFFFECD6
    };
    /**
     * All eight combinations of 0 or 255 per channel, ordered like a 3-bit count with red as the
     * high bit.
     */
    public static RgbColor[] cubeCorners = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(0, 0, 255),
            new RgbColor(0, 255, 0),
            new RgbColor(0, 255, 255),
            new RgbColor(255, 0, 0),
            new RgbColor(255, 0, 255),
            new RgbColor(255, 255, 0),
            new RgbColor(255, 255, 255)
    };
    /**
     * Each channel takes 0, 127 or 255, giving 3 × 3 × 3 = 27 entries in the same order as
     * cubeCorners.
     */
    public static RgbColor[] colors27 = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(0, 0, 127),
            new RgbColor(0, 0, 255),
            new RgbColor(0, 127, 0),
            new RgbColor(0, 127, 127),
            new RgbColor(0, 127, 255),
            new RgbColor(0, 255, 0),
            new RgbColor(0, 255, 127),
            new RgbColor(0, 255, 255),
            new RgbColor(127, 0, 0),
            new RgbColor(127, 0, 127),
            new RgbColor(127, 0, 255),
            new RgbColor(127, 127, 0),
            new RgbColor(127, 127, 127),
            new RgbColor(127, 127, 255),
            new RgbColor(127, 255, 0),
            new RgbColor(127, 255, 127),
            new RgbColor(127, 255, 255),
            new RgbColor(255, 0, 0),
            new RgbColor(255, 0, 127),
            new RgbColor(255, 0, 255),
            new RgbColor(255, 127, 0),
            new RgbColor(255, 127, 127),
            new RgbColor(255, 127, 255),
            new RgbColor(255, 255, 0),
            new RgbColor(255, 255, 127),
            new RgbColor(255, 255, 255)
    };
    public static RgbColor[] blackWhitePalette = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(255, 255, 255)
    };
    /**
     * Black, mid gray and white; grayPalette5 and grayPalette9 split the same range into steps of
     * about 64 and 32.
     */
    public static RgbColor[] grayPalette3 = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(127, 127, 127),
            new RgbColor(255, 255, 255)
    };
    public static RgbColor[] grayPalette5 = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(63, 63, 63),
            new RgbColor(127, 127, 127),
            new RgbColor(191, 191, 191),
            new RgbColor(255, 255, 255)
    };
    public static RgbColor[] grayPalette9 = new RgbColor[]{
            new RgbColor(0, 0, 0),
            new RgbColor(31, 31, 31),
            new RgbColor(63, 63, 63),
            new RgbColor(95, 95, 95),
            new RgbColor(127, 127, 127),
            new RgbColor(159, 159, 159),
            new RgbColor(191, 191, 191),
            new RgbColor(223, 223, 223),
            new RgbColor(255, 255, 255)
    };

    /**
     * Weighted RGB distance whose red and blue weights shift with the mean red, and green counts
     * four times. E.g. pure red against black: rmean 127, (639 × 65025) >> 8 = 162308, sqrt ≈
     * 402.9; pure green against black: 4 × 65025, sqrt = 510.
     */
    public static double colorDistance(RgbColor c1, RgbColor c2) {
        long rmean = ((long)c1.red + (long)c2.red) / 2;
        long r = (long)c1.red - (long)c2.red;
        long g = (long)c1.green - (long)c2.green;
        long b = (long)c1.blue - (long)c2.blue;
        return Math.sqrt((((512+rmean)*r*r)>>8) + 4*g*g + (((767-rmean)*b*b)>>8));
    }
    /**
     * Because the test is strict, a tie keeps the earlier palette entry; an empty palette fails at
     * colorSet[0].
     */
    private static RgbColor nearestColor(final RgbColor inputColor, final RgbColor[] colorSet) {
        RgbColor nearest = colorSet[0];
        for(int i=0; i<colorSet.length; i++)
            if (DitherUtils.colorDistance(colorSet[i], inputColor) <
                    DitherUtils.colorDistance(nearest, inputColor))
                nearest = colorSet[i];
        return nearest;
    }

    public static Bitmap ditherBitmap(Bitmap srcBitmap, RgbColor[] outColors, boolean clamp) {

        clampChannels = clamp;
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        final Bitmap result = BitmapUtils.createBitmapSafe(width, height);
        // Indexed [y][x]; entries collect diffused error, so channel values can leave 0..255
        // before being quantized.
        final RgbColor[][] work = new RgbColor[height][width];
        // copy input to working array
        for (int y = 0; y < height; ++y)
            for (int x = 0; x < width; ++x)
                work[y][x] = new RgbColor(srcBitmap.getPixel(x, y));
        DialogTask cancelableTask = null;
        try {
            // If the current activity is not a MainEditScreen the exception is caught and the task
            // stays null, so the loop neither cancels nor reports progress.
            cancelableTask = ((MainEditScreen)AppState.getActivity()).cancelableTask;
        } catch (Exception e) {
        }
        for (int y = 0; y < srcBitmap.getHeight(); ++y) {
            // A cancelled run returns null instead of a bitmap, so callers must handle null.
            if (cancelableTask != null)
                if (cancelableTask.isCancelled())
                    return null;
            if (cancelableTask != null)
                if ((y & 0xf) == 0)
                    cancelableTask.publish(
                            "updateProgress",
                            new Integer((int)(y * 100.0 / height)).toString()
                    );

            for (int x = 0; x < srcBitmap.getWidth(); ++x) {
                RgbColor old = work[y][x];
                final RgbColor newColor = nearestColor(old, outColors);
                result.setPixel(x, y, newColor.toColorInt());
                // The weights 7, 3, 5 and 1 sum to 16, so all of the error goes to the neighbors,
                // except at the edges, where the share for a neighbor that doesn't exist is
                // dropped.
                final RgbColor error = old.minus(newColor);
                // distribute error to neighbors according to Floyd-Steinberg matrix
                if (x < width - 1)
                    work[y][x+1] = work[y][x+1].plus(error.scaled(7/16.0));

                if (x > 0 && y < height - 1)
                    work[y+1][x-1] = work[y+1][x-1].plus(error.scaled(3/16.0));

                if (y < height - 1)
                    work[y+1][x] = work[y+1][x].plus(error.scaled(5/16.0));

                if (x < width - 1 && y < height - 1)
                    work[y+1][x+1] = work[y+1][x+1].plus(error.scaled(1/16.0));
            }
        }
        return result;
    }

    /**
     * Alpha is dropped; only the three color channels are kept.
     */
    public static RgbColor toRgbColor( int color ) {
        return new RgbColor(Color.red(color), Color.green(color), Color.blue(color));
    }
    public static RgbColor[] toRgbColors( int[] srcColors ) {
        RgbColor[] result = new RgbColor[srcColors.length];
        for (int i=0; i<srcColors.length; i++)
            result[i] = DitherUtils.toRgbColor(srcColors[i]);
        return result;
    }
}
