/*
 * drawText and measureText share one private render pass, so the box used for drawing is the box
 * that is measured; a null canvas is what switches render to measuring. render builds a paint,
 * wraps and measures the lines, and centres a box on the background. For curved text it replaces
 * the box with the bounds of the curved baselines. It then draws an optional contour-and-shadow
 * pass and the fill pass into one saved layer. The typeface is cached per instance.
 */
package app.packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

/**
 * Draws and measures text layers. Text is laid out in background pixel space, centred on the
 * background, at a base size of 1/8 of the background's shorter side; the layer matrix then
 * places it. Sizes in TextStyle (shadow, offsets, contour) are in units of 1/40 of that size.
 */
public class LayerRenderer {

    final Context context;
    /**
     * The centre of the background bitmap, where every text box is centred before the matrix
     * applies.
     */
    final float centerX, centerY;
    final float minSide;
    /**
     * At least 1, so a tiny background still gives a usable paint size; for example, 800 x 600
     * gives 75.
     */
    final float textSize;

    /**
     * Together these hold one cached font; a different font id or filename replaces it.
     */
    private String typefaceKey;
    private Typeface typeface;

    public LayerRenderer(Context context, Bitmap background) {
        this.context = context;
        centerX = background.getWidth() / 2f;
        centerY = background.getHeight() / 2f;
        minSide = Math.min(background.getWidth(), background.getHeight());
        textSize = Math.max(1f, minSide / 8f);
    }

    /**
     * transparency 0 is opaque, 255 invisible. The text is composited once with blendMode, inside
     * clipPath (background space) when given. showEditFrame adds a dashed frame around the text.
     */
    public void drawText(String text, TextStyle style, int transparency, Canvas canvas, Matrix matrix, boolean showEditFrame, PorterDuff.Mode blendMode, Path clipPath) {
        render(null, text, style, transparency, canvas, matrix, showEditFrame, blendMode, clipPath);
    }

    /**
     * Puts the axis-aligned box of the text, mapped through matrix, into outBounds. Nothing is
     * drawn; canvas may be null.
     */
    public void measureText(RectF outBounds, String text, TextStyle style, int transparency, Canvas canvas, Matrix matrix, boolean showEditFrame, PorterDuff.Mode blendMode, Path clipPath) {
        // The caller's canvas and showEditFrame are replaced by null and false, which is what
        // makes render only measure.
        render(outBounds, text, style, transparency, null, matrix, false, blendMode, clipPath);
    }

    private void render(RectF outBounds, String text, TextStyle style, int transparency, Canvas canvas, Matrix matrix, boolean showEditFrame, PorterDuff.Mode blendMode, Path clipPath) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(getTypeface(style));
        String mode = style.curvedTextMode;
        boolean curved = mode.equals("arc") || mode.equals("circle") || mode.equals("flag");
        // Arc text spaces its letters by H (0..100 -> 0..0.5 em).
        if (mode.equals("arc")) paint.setLetterSpacing(style.curvedTextH / 200f);

        // Null text is treated as empty, which still yields one empty line.
        ArrayList<String> lines = wrapLines(text == null ? "" : text, style.wordWrapChars);
        int count = lines.size();
        float[] widths = new float[count];
        float width = 0;
        for (int i = 0; i < count; i++) {
            widths[i] = paint.measureText(lines.get(i));
            width = Math.max(width, widths[i]);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // lineSpacing is a percentage of the text size; 100 puts the baselines one text size
        // apart.
        float lineHeight = textSize * style.lineSpacing / 100f;
        // Only the last line adds the full ascent-to-descent height; for example, 3 lines give 2
        // line heights plus one font height.
        float height = (count - 1) * lineHeight + fm.descent - fm.ascent;
        RectF box = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        // ascent is negative, so subtracting it puts the first baseline below the box top.
        float firstBaseline = box.top - fm.ascent;

        Path[] paths = new Path[count];
        if (curved) {
            RectF curvedBox = new RectF();
            for (int i = 0; i < count; i++) {
                paths[i] = curvePath(style, box, firstBaseline + i * lineHeight, i, lineHeight);
                RectF pathBounds = new RectF();
                paths[i].computeBounds(pathBounds, true);
                if (i == 0) curvedBox.set(pathBounds);
                else curvedBox.union(pathBounds);
            }
            // Glyphs stand on the path, so the box reaches one line height around it.
            curvedBox.inset(fm.ascent - fm.descent, fm.ascent - fm.descent);
            box = curvedBox;
        }

        if (canvas == null) {
            // Through a rotating matrix this gives the box that encloses the rotated text.
            matrix.mapRect(outBounds, box);
            return;
        }

        float unit = textSize / 40f;
        Paint layerPaint = new Paint();
        // For example, transparency 55 draws the whole text at alpha 200.
        layerPaint.setAlpha(255 - transparency);
        layerPaint.setXfermode(new PorterDuffXfermode(blendMode));
        canvas.save();
        // The clip is set before the layer and the matrix, so clipPath stays in background space
        // while the text goes through the matrix. The two restores below undo the layer and the
        // save in that order.
        if (clipPath != null) canvas.clipPath(clipPath);
        // All passes render into one offscreen layer, so the alpha and blendMode apply once to the
        // finished text rather than to each overlapping stroke.
        canvas.saveLayer(null, layerPaint);
        canvas.concat(matrix);

        Paint first = paint;
        if (style.contourMode > 0) {
            first = new Paint(paint);
            first.setStyle(Paint.Style.STROKE);
            first.setStrokeJoin(Paint.Join.ROUND);
            // The contour width grows with contourMode; for example, text size 75, width 20 and
            // mode 2 give a 3 px stroke.
            first.setStrokeWidth(textSize * style.contourStrokeWidth / 1000f * style.contourMode);
            first.setColor(style.contourColor);
        }
        if (style.fillMode.equals("linear_gradient")) {
            // Set after the contour paint was copied, so the contour pass takes neither the
            // gradient nor the fill colour. The gradient spans the final box, which is the
            // enlarged one for curved text.
            paint.setShader(style.createGradient(box.left, box.top, box.right, box.bottom));
        } else {
            paint.setColor(style.textColor);
        }
        // 801 shadow, 802 glow; drawn with the first pass only, so it shows once.
        if (style.shadowGlow == 801 || style.shadowGlow == 802) {
            int color = style.shadowGlow == 801 ? style.shadowColor : style.glowColor;
            // Transparency scales the colour's own alpha; for example, alpha 255 with transparency
            // 51 gives 204.
            int alpha = Color.alpha(color) * (255 - style.shadowGlowTransparency) / 255;
            color = (color & 0xffffff) | (alpha << 24);
            if (style.shadowGlow == 801) {
                first.setShadowLayer(style.shadowGlowSize * unit, style.shadowOffsetX * unit, style.shadowOffsetY * unit, color);
            } else {
                // Glow has no offset and twice the blur of a shadow of the same size.
                first.setShadowLayer(style.shadowGlowSize * unit * 2, 0, 0, color);
            }
        }
        // Without a contour, first is the fill paint, so the shadow goes on the fill pass and the
        // text is drawn only once.
        if (first != paint) drawLines(canvas, first, lines, widths, paths, box, firstBaseline, lineHeight, style.align);
        drawLines(canvas, paint, lines, widths, paths, box, firstBaseline, lineHeight, style.align);
        canvas.restore();
        canvas.restore();

        if (showEditFrame) {
            Paint framePaint = new Paint();
            framePaint.setColor(0xc0ffffff);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            Rect frame = new Rect();
            // The frame is rounded outward and drawn after both restores, so it ignores clipPath,
            // the alpha and blendMode.
            box.roundOut(frame);
            BitmapUtils.drawTransformedRect(canvas, frame, matrix, framePaint);
        }
    }

    /**
     * align: 805 left, 806 centre, 807 right, 808 justified (all lines but the last; curved text
     * centres instead).
     */
    private void drawLines(Canvas canvas, Paint paint, ArrayList<String> lines, float[] widths, Path[] paths, RectF box, float firstBaseline, float lineHeight, int align) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float lw = widths[i];
            if (paths[i] != null) {
                float length = new PathMeasure(paths[i], false).getLength();
                // On a path, alignment becomes a start offset along the path's length; for
                // example, a 200 px line on a 300 px path starts at 50 when centred and at 100
                // when right-aligned.
                float offset = align == 805 ? 0 : align == 807 ? length - lw : (length - lw) / 2;
                canvas.drawTextOnPath(line, paths[i], offset, 0, paint);
                continue;
            }
            float y = firstBaseline + i * lineHeight;
            String[] words = line.split(" ");
            if (align == 808 && i < lines.size() - 1 && words.length > 1) {
                float wordsWidth = 0;
                for (String word : words) wordsWidth += paint.measureText(word);
                // Spreads the leftover width over the gaps; for example, box 300 and words of 60,
                // 80 and 100 leave 60 for 2 gaps of 30.
                float gap = (box.width() - wordsWidth) / (words.length - 1);
                float x = box.left;
                for (String word : words) {
                    canvas.drawText(word, x, y, paint);
                    x += paint.measureText(word) + gap;
                }
                continue;
            }
            // Left and justified both start at box.left, so a justified last line or single word
            // sits at the left.
            float x = align == 805 || align == 808 ? box.left : align == 807 ? box.right - lw : box.left + (box.width() - lw) / 2;
            canvas.drawText(line, x, y, paint);
        }
    }

    /**
     * arc: V bends the line (50 flat, above 50 upward); flag: a wave of amplitude V (50 flat) with
     * H/20 waves across the line; circle: radius V% of half the shorter side, text centred at the
     * top, each further line one line height further in.
     */
    private Path curvePath(TextStyle style, RectF box, float baseline, int line, float lineHeight) {
        Path path = new Path();
        if (style.curvedTextMode.equals("circle")) {
            // For example, V 80 on a 600 px shorter side gives radius 240 for the first line. Each
            // further line is one line height smaller, never below 1, and a V below 1 counts as 1.
            float r = Math.max(1f, Math.max(1, style.curvedTextV) / 100f * minSide / 2 - line * lineHeight);
            // Starting at 90 degrees, the bottom, puts the path's midpoint at the top, where
            // centred text lands.
            path.addArc(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), 90, 359.9f);
        } else if (style.curvedTextMode.equals("flag")) {
            // V 100 gives an amplitude of one text size, and V 0 gives the same wave inverted.
            float amplitude = (style.curvedTextV - 50) / 50f * textSize;
            float waves = style.curvedTextH / 20f;
            path.moveTo(box.left, baseline);
            // 64 straight segments approximate the sine, whatever the number of waves.
            for (int s = 1; s <= 64; s++) {
                float t = s / 64f;
                path.lineTo(box.left + t * box.width(), baseline - amplitude * (float) Math.sin(2 * Math.PI * waves * t));
            }
        } else {
            // The control point sits at 2 x bend, so the curve's middle lies bend above the
            // baseline; for example, V 100 on a 200 px line peaks 100 px up.
            float bend = (style.curvedTextV - 50) / 50f * box.width() / 2;
            path.moveTo(box.left, baseline);
            path.quadTo(box.centerX(), baseline - 2 * bend, box.right, baseline);
        }
        return path;
    }

    /**
     * Splits at line breaks, then wraps each paragraph at spaces so lines keep at most maxChars
     * characters (a longer word stays whole). maxChars 0 or less does not wrap.
     */
    static ArrayList<String> wrapLines(String text, int maxChars) {
        ArrayList<String> lines = new ArrayList<>();
        // The limit -1 keeps trailing empty strings, so text ending in a newline gets an empty
        // last line.
        for (String paragraph : text.split("\n", -1)) {
            if (maxChars <= 0) {
                lines.add(paragraph);
                continue;
            }
            StringBuilder line = new StringBuilder();
            // Empty words from repeated spaces are appended too, so runs of spaces survive within
            // a line.
            for (String word : paragraph.split(" ", -1)) {
                // For example, maxChars 10 and "aa bbb cccc" give "aa bbb" and "cccc", since
                // adding cccc would make 11 characters.
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Font ids above 0 are bundled assets; 0 and below name a file in the fonts folder. A font that
     * fails to load leaves the default typeface.
     */
    private Typeface getTypeface(TextStyle style) {
        String key = style.fontId + "/" + style.fontFilename;
        // The key joins both fields, so switching between an asset id and a file always reloads.
        if (key.equals(typefaceKey)) return typeface;
        typefaceKey = key;
        // DEFAULT is set before loading, so a failed load leaves DEFAULT cached under the new key
        // and is not retried until the key changes.
        typeface = Typeface.DEFAULT;
        try {
            if (style.fontId > 0) {
                String filename = style.getFontFilename(style.fontId);
                if (filename != null && !filename.isEmpty()) {
                    typeface = Typeface.createFromAsset(context.getAssets(), filename);
                }
            } else {
                typeface = Typeface.createFromFile(new File(FileUtils.getFontsDir(), style.fontFilename));
            }
        } catch (Exception e) {
        }
        return typeface;
    }
}
