/*
 * Describes a collage as a list of GridCell rectangles, given in percent of the area inside the
 * outer border, and turns them into pixel rectangles and preview bitmaps. The constructor fills
 * the cells list either with a uniform rows-by-cols grid (presetIndex 0) or with one of the fixed
 * arrangements. cellRect and the render methods read that list by index. Pixel geometry comes from
 * width and height, and border and spacing are percentages of the smaller side.
 */
package app.packs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;

// Collage layout made of percentage-based cells, either a preset or a uniform grid
public class CollageLayout {
    /**
     * Holds raw GridCell objects in a fixed order, since that order sets each cell's palette
     * colour and the index used by cellRect.
     */
    public ArrayList cells;
    int width, height;
    /**
     * Cell fill colours, picked by cell index modulo 8, so the ninth cell reuses the first colour.
     */
    private int[] palette = new int[] {
        0xFF6461C2, 0xFF2BA9B4, 0xFF93D4B5, 0xFFE0E6D8, 0xFFF0DAB1, 0xFFE39AAC, 0xFFC45D9F, 0xFF634B7D
    };
    /**
     * sentRows and sentCols are read only when presetIndex is 0; for presets the arrangement is
     * fixed and they are ignored.
     */
    public CollageLayout(int layoutWidth, int layoutHeight, int presetIndex, int sentRows, int sentCols) {
        width = layoutWidth;
        height = layoutHeight;
        if (presetIndex == 0) {
            buildGrid(sentRows, sentCols);
        } else {
            buildPreset(presetIndex);
        }
    }
    /**
     * Within each case the spans along an axis add up to exactly 100 (50+50, 33+67, 33+34+33), so
     * cellRect's exact-100 tests find the outer edges. An index outside 1 to 16 matches no case
     * and leaves the list empty.
     */
    private void buildPreset(int presetIndex) {
        cells = new ArrayList();
        switch (presetIndex) {
            case 1:
                cells.add(new GridCell(this, 0f, 0f, 100f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 100f, 50f));
                break;
            case 2:
                cells.add(new GridCell(this, 0f, 0f, 50f, 100f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 100f));
                break;
            case 3:
                cells.add(new GridCell(this, 0f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 100f, 50f));
                break;
            case 4:
                cells.add(new GridCell(this, 0f, 0f, 100f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 50f, 50f, 50f));
                break;
            case 5:
                cells.add(new GridCell(this, 0f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 0f, 67f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 67f, 50f));
                cells.add(new GridCell(this, 67f, 50f, 33f, 50f));
                break;
            case 6:
                cells.add(new GridCell(this, 0f, 0f, 67f, 50f));
                cells.add(new GridCell(this, 67f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 50f, 67f, 50f));
                break;
            case 7:
                cells.add(new GridCell(this, 0f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 0f, 33f, 50f, 67f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 67f));
                cells.add(new GridCell(this, 50f, 67f, 50f, 33f));
                break;
            case 8:
                cells.add(new GridCell(this, 0f, 0f, 50f, 67f));
                cells.add(new GridCell(this, 0f, 67f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 33f, 50f, 67f));
                break;
            case 9:
                cells.add(new GridCell(this, 0f, 0f, 100f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 50f, 34f, 50f));
                cells.add(new GridCell(this, 67f, 50f, 33f, 50f));
                break;
            case 10:
                cells.add(new GridCell(this, 0f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 0f, 34f, 50f));
                cells.add(new GridCell(this, 67f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 100f, 50f));
                break;
            case 11:
                cells.add(new GridCell(this, 0f, 0f, 50f, 100f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 33f, 50f, 34f));
                cells.add(new GridCell(this, 50f, 67f, 50f, 33f));
                break;
            case 12:
                cells.add(new GridCell(this, 0f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 0f, 33f, 50f, 34f));
                cells.add(new GridCell(this, 0f, 67f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 100f));
                break;
            case 13:
                cells.add(new GridCell(this, 0f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 50f, 34f, 50f));
                cells.add(new GridCell(this, 67f, 50f, 33f, 50f));
                break;
            case 14:
                cells.add(new GridCell(this, 0f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 33f, 0f, 34f, 50f));
                cells.add(new GridCell(this, 67f, 0f, 33f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 50f, 50f, 50f));
                break;
            case 15:
                cells.add(new GridCell(this, 0f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 0f, 50f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 33f, 50f, 34f));
                cells.add(new GridCell(this, 50f, 67f, 50f, 33f));
                break;
            case 16:
                cells.add(new GridCell(this, 0f, 0f, 50f, 33f));
                cells.add(new GridCell(this, 0f, 33f, 50f, 34f));
                cells.add(new GridCell(this, 0f, 67f, 50f, 33f));
                cells.add(new GridCell(this, 50f, 0f, 50f, 50f));
                cells.add(new GridCell(this, 50f, 50f, 50f, 50f));
                break;
        }
    }
    /**
     * Splits 100 percent evenly and adds cells row by row: 2 rows and 3 columns give cells 33.33
     * wide and 50 high at x = 0, 33.33 and 66.67. If rows or cols is zero, the double division
     * gives infinity, but a loop then runs zero times, so the list stays empty and nothing throws.
     */
    private void buildGrid(int rows, int cols) {
        cells = new ArrayList();
        double w = 100d / cols;
        double h = 100d / rows;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                cells.add(new GridCell(this, x * w, y * h, w, h));
            }
        }
    }

    /**
     * Returns the preset numbers 1 through 14 as boxed Integers in ascending order.
     */
    public static ArrayList presetIds() {
        ArrayList result = new ArrayList();
        for (int i = 1; i <= 14; i++) {
            result.add(i);
        }
        return result;
    }
    /**
     * Maps a cell's percentages onto the inner area (size minus two borders). Each side is then
     * pulled in by half the spacing unless it lies on the outer edge (position 0 or 100), so
     * neighbours end up one full spacing apart. Example: 1000 by 600 with border 2 and spacing 2
     * gives 12 px each. The top half of preset 1 becomes left 12, top 12, right 988 and bottom 12
     * - 6 + 288 = 294, and the lower half starts at 306.
     */
    public RectF cellRect(int index, int sentBorderSize, int sentCellSpace) {
        GridCell model = (GridCell) cells.get(index);
        // Border and spacing scale with the shorter side, so one percentage gives the same pixel
        // thickness on both axes.
        double minSize = Math.min(width, height);
        double borderSize = minSize * sentBorderSize / 100d;
        double cellSpace = minSize * sentCellSpace / 100d;
        double left = borderSize + (model.xPercent == 0 ? 0 : cellSpace / 2) + (width - 2 * borderSize) * model.xPercent / 100d;
        double top = borderSize + (model.yPercent == 0 ? 0 : cellSpace / 2) + (height - 2 * borderSize) * model.yPercent / 100d;
        double right = borderSize - (model.xPercent + model.widthPercent == 100 ? 0 : cellSpace / 2) + (width - 2 * borderSize) * (model.xPercent + model.widthPercent) / 100d;
        double bottom = borderSize - (model.yPercent + model.heightPercent == 100 ? 0 : cellSpace / 2) + (height - 2 * borderSize) * (model.yPercent + model.heightPercent) / 100d;
        return new RectF((float)left, (float)top, (float)right, (float)bottom);
    }
    /**
     * Fills each cell with its palette colour through fillRect, on a bitmap created with
     * Color.BLACK, using the caller's border and spacing percentages.
     */
    public Bitmap renderColored(int sentBorderSize, int sentCellSpace) {
        Bitmap output = BitmapUtils.createFilledBitmap(width, height, Color.BLACK);
        for (int k = 0; k < cells.size(); k++) {
            int fillColor = palette[k % palette.length];
            RectF rect = cellRect(k, sentBorderSize, sentCellSpace);
            BitmapUtils.fillRect(output, rect, fillColor);
        }
        return output;
    }
    /**
     * Same drawing as renderColored, with border and spacing fixed at 2 percent of the shorter
     * side.
     */
    public Bitmap renderPalette() {
        Bitmap output = BitmapUtils.createFilledBitmap(width, height, Color.BLACK);
        for (int k = 0; k < cells.size(); k++) {
            int fillColor = palette[k % palette.length];
            RectF rect = cellRect(k, 2, 2);
            BitmapUtils.fillRect(output, rect, fillColor);
        }
        return output;
    }
    /**
     * Draws every cell in dark gray, then redraws cellIndex in its palette colour on top, so the
     * two passes must stay in this order. cellIndex must be a valid index into cells, or cells.get
     * throws IndexOutOfBoundsException.
     */
    public Bitmap renderHighlight(int cellIndex) {
        int gray = 0xff404040;
        Bitmap output = BitmapUtils.createFilledBitmap(width, height, Color.BLACK);
        for (int k = 0; k < cells.size(); k++) {
            RectF rect = cellRect(k, 2, 2);
            BitmapUtils.fillRect(output, rect, gray);
        }
        int fillColor = palette[cellIndex % palette.length];
        RectF rect = cellRect(cellIndex, 2, 2);
        BitmapUtils.fillRect(output, rect, fillColor);
        return output;
    }
}
