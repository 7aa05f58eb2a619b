/*
 * Holds all the settings of a text style: font, colors, shadow or glow, contour, alignment, a
 * gradient fill and curved-text values. It converts them to and from a JSON string. The
 * constructor fills a fixed font table and a palette list, loads the first palette as the gradient
 * colors, and sets basic defaults. createGradient maps eight 45-degree angles to start and end
 * corners of a box, and createGradientBitmap and createFontPreview render small previews.
 */
package app.packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TextStyle {

    /**
     * Parallel arrays indexed by table slot: slot i holds id fontIds[i], name fontNames[i] and
     * asset path fontFilenames[i].
     */
    public String[] fontNames;
    String[] fontFilenames;
    public int[] fontIds;
    /**
     * Must equal the number of addFont calls in initFonts. Unfilled slots would stay 0 and null,
     * and a smaller value makes addFont throw.
     */
    public int fontCount = 35;

    /**
     * A positive fontId selects a bundled font. createFontPreview treats 0 or less as meaning that
     * a separate file name is used from the fonts directory.
     */
    public int fontId;
    public String fontFilename;
    /**
     * The colors are packed ARGB ints; shadowGlow, contourMode and align are stored exactly as
     * given by setBasics or loadFromJson.
     */
    public int textColor, shadowGlow, contourColor, contourMode;
    public int align;

    /**
     * Defaults for the optional JSON keys (opaque black shadow, opaque white glow). loadFromJson
     * overwrites each one only when its key is present.
     */
    public int shadowColor = 0xff000000;
    public int glowColor = 0xffffffff;
    public int shadowGlowTransparency = 0;
    public int shadowGlowSize = 4;
    public int shadowOffsetX = 4;
    public int shadowOffsetY = 4;
    public int lineSpacing = 100;
    public int contourStrokeWidth = 48;
    public int wordWrapChars = 255;

    public String fillMode = "one_color";
    // linear gradient
    public int gradientColorsCount = 5;
    /**
     * Fixed at five slots; loadPalette and createGradient index it by gradientColorsCount, and the
     * largest palette has exactly five colors.
     */
    public int[] gradientColors = new int[5];
    public int gradientAngle = 0; // 0, 45, 90, 135, 180, 225, 270, 315
    // curved text
    public String curvedTextMode = "no";
    public int curvedTextV = 50;
    public int curvedTextH = 50;

    /**
     * 24 int[] palettes of two to five colors each; loadPalette copies one of them into
     * gradientColors.
     */
    public ArrayList colorPalettes;

    public TextStyle() {
        initFonts();
        initPalettes();
        // Palette 0 has five colors, so the default gradient uses all five slots.
        loadPalette(0);
        // 811 is the id of the Default entry in the font table, which has no asset file; the other
        // numeric arguments are stored as given.
        setBasics(811, "", 0xffffffff,
            801, 0, 0xff000000, 806);
    }

    private void addFont(int idx, int id, String name, String filename) {
        fontIds[idx] = id;
        fontNames[idx] = name;
        fontFilenames[idx] = filename;
    }

    /**
     * Ids do not follow slot order (slot 2 holds 821), so lookups must go through getFontFilename
     * rather than arithmetic on the id.
     */
    void initFonts() {
        fontIds = new int[fontCount];
        fontNames = new String[fontCount];
        fontFilenames = new String[fontCount];

        // This null filename is what getFontFilename returns for 811, and createFontPreview then
        // keeps the standard typeface.
        addFont(0, 811, "Default", null);
        addFont(1, 812, "Adine", "fonts/adine-kirnberg.regular.ttf");
        addFont(2, 821, "Beneg", "fonts/beneg___.ttf");
        addFont(3, 813, "Coming", "fonts/coming-soon.regular.ttf");
        addFont(4, 814, "Dosis", "fonts/dosis.extralight.ttf");
        addFont(5, 815, "Hand", "fonts/jr-hand.regular.ttf");
        addFont(6, 816, "Libsuit", "fonts/libel-suit.libelsuit-regular.ttf");
        addFont(7, 822, "Monog", "fonts/monogb__.ttf");
        addFont(8, 817, "Neuro", "fonts/neuropol-x-free.neuropolxrg-regular.ttf");
        addFont(9, 818, "Segment", "fonts/Segment14.otf");
        addFont(10, 824, "Slugfest", "fonts/SlugfestNF.otf");
        addFont(11, 819, "Suigen", "fonts/sui-generis-free.suigenerisrg-regular.ttf");
        addFont(12, 820, "Texgy", "fonts/texgyreadventor-bold.otf");
        addFont(13, 823, "Typerold", "fonts/rm_typerighter_old.ttf");
        addFont(14, 825, "PTSans", "fonts/PTC55F.ttf");
        addFont(15, 826, "Rushin", "fonts/RUSHIN.TTF");
        addFont(16, 827, "IntroconB", "fonts/IntroCondBlackFree.otf");
        addFont(17, 828, "IntroconL", "fonts/IntroCondLightFree.otf");

        addFont(18, 829, "Android", "fonts/android_7.ttf");
        addFont(19, 830, "Astron", "fonts/astron_boy.ttf");
        addFont(20, 831, "Chunk", "fonts/chunk.otf");
        addFont(21, 832, "Faraday", "fonts/faraday.ttf");
        addFont(22, 833, "Gemelli", "fonts/gemelli.ttf");
        addFont(23, 834, "GoodTime", "fonts/good_times.ttf");
        addFont(24, 835, "Jungle", "fonts/jungle.otf");
        addFont(25, 836, "NeoGoth", "fonts/neo_gothis.otf");
        addFont(26, 837, "NeonL", "fonts/neon_lights.ttf");
        addFont(27, 838, "Pacific", "fonts/pacifico.ttf");
        addFont(28, 839, "Perfogram", "fonts/perfograma.otf");
        addFont(29, 840, "PilsenPlk", "fonts/pilsen_plakat.ttf");
        addFont(30, 841, "Round Pop", "fonts/round-pop.regular.ttf");
        addFont(31, 842, "SenangB", "fonts/senang_banyol.otf");
        addFont(32, 843, "SoftTest", "fonts/software_tester_7.ttf");
        addFont(33, 844, "Station", "fonts/station.ttf");
        addFont(34, 845, "TurkeyF", "fonts/turkeyface.otf");

    }

    /**
     * Order matters: loadPalette takes an index into this list, so inserting a palette shifts
     * every later index.
     */
    void initPalettes() {
        colorPalettes = new ArrayList();
        int[] colorArray = new int[]{Color.parseColor("#F97C3C"), Color.parseColor("#FDB54E"),
                Color.parseColor("#64B678"), Color.parseColor("#478AEA"), Color.parseColor("#8446CC")};
        colorPalettes.add(colorArray);
        colorPalettes.add(new int[]{Color.parseColor("#e52256"), Color.parseColor("#f9a221"), Color.parseColor("#eadba4"), Color.parseColor("#359eaf")});
        colorPalettes.add(new int[]{Color.parseColor("#ec3490"), Color.parseColor("#75d9ea"), Color.parseColor("#c2db5b"), Color.parseColor("#f4a02f")});
        colorPalettes.add(new int[]{Color.parseColor("#d54b2b"), Color.parseColor("#f9ecc3"), Color.parseColor("#27aa94")});
        colorPalettes.add(new int[]{Color.parseColor("#64ccdc"), Color.parseColor("#edeff7"), Color.parseColor("#2ba3dd")});
        colorPalettes.add(new int[]{Color.parseColor("#97ddff"), Color.parseColor("#329abb")});
        colorPalettes.add(new int[]{Color.parseColor("#d9f1f6"), Color.parseColor("#56c3f7")});
        colorPalettes.add(new int[]{Color.parseColor("#36cad8"), Color.parseColor("#eb7d61")});
        colorPalettes.add(new int[]{Color.parseColor("#66fee1"), Color.parseColor("#faa4cd")});
        colorPalettes.add(new int[]{Color.parseColor("#ec3060"), Color.parseColor("#6bdbef")});
        colorPalettes.add(new int[]{Color.parseColor("#fcd2a9"), Color.parseColor("#ff1a75")});
        colorPalettes.add(new int[]{Color.parseColor("#4d5297"), Color.parseColor("#fd5398")});
        colorPalettes.add(new int[]{Color.parseColor("#2fcfd5"), Color.parseColor("#f1cc35")});
        colorPalettes.add(new int[]{Color.parseColor("#fc9abb"), Color.parseColor("#fbf423")});
        colorPalettes.add(new int[]{Color.parseColor("#ffcc3d"), Color.parseColor("#fd465c"), Color.parseColor("#8d0fa1")});
        colorPalettes.add(new int[]{Color.parseColor("#2afce3"), Color.parseColor("#317dbb"), Color.parseColor("#7a11b3")});
        colorPalettes.add(new int[]{Color.parseColor("#ffba02"), Color.parseColor("#e62260")});
        colorPalettes.add(new int[]{Color.parseColor("#d0fafe"), Color.parseColor("#a464b5")});
        colorPalettes.add(new int[]{Color.parseColor("#edf1da"), Color.parseColor("#ccb0a4")});
        colorPalettes.add(new int[]{Color.parseColor("#fdae5f"), Color.parseColor("#c293c9")});
        colorPalettes.add(new int[]{Color.parseColor("#5b3d9f"), Color.parseColor("#fb195a")});
        colorPalettes.add(new int[]{Color.parseColor("#401e75"), Color.parseColor("#f8bc72")});
        colorPalettes.add(new int[]{Color.parseColor("#15f7bb"), Color.parseColor("#0fb245")});
        colorPalettes.add(new int[]{Color.parseColor("#f50500"), Color.parseColor("#e7e300"), Color.parseColor("#067e00")});
    }

    /**
     * Input that does not parse leaves every field unchanged. The seven core keys are required: a
     * missing one throws inside the second try, so fields assigned before it keep their new values
     * and later fields keep their old ones. Optional keys overwrite only when present, and a
     * missing fontFilename becomes an empty string.
     */
    public void loadFromJson(String data) {
        JSONObject txtJso;
        try {
            txtJso = new JSONObject(data);
        } catch (Exception e) {
            return;
        }
        try {
            fontId = txtJso.getInt("fontId");
            if (txtJso.has("fontFilename")) fontFilename = txtJso.getString("fontFilename");
            else fontFilename = "";
            textColor = txtJso.getInt("textColor");
            shadowGlow = txtJso.getInt("shadowGlow");
            contourColor = txtJso.getInt("contourColor");
            contourMode = txtJso.getInt("contourMode");
            align = txtJso.getInt("align");

            if (txtJso.has("shadowColor")) shadowColor = txtJso.getInt("shadowColor");
            if (txtJso.has("glowColor")) glowColor = txtJso.getInt("glowColor");
            if (txtJso.has("shadowGlowTransparency"))
                shadowGlowTransparency = txtJso.getInt("shadowGlowTransparency");
            if (txtJso.has("shadowOffsetX")) shadowOffsetX = txtJso.getInt("shadowOffsetX");
            if (txtJso.has("shadowOffsetY")) shadowOffsetY = txtJso.getInt("shadowOffsetY");
            if (txtJso.has("shadowGlowSize")) shadowGlowSize = txtJso.getInt("shadowGlowSize");
            if (txtJso.has("lineSpacing")) lineSpacing = txtJso.getInt("lineSpacing");
            if (txtJso.has("contourStrokeWidth"))
                contourStrokeWidth = txtJso.getInt("contourStrokeWidth");
            if (txtJso.has("wordWrapChars")) wordWrapChars = txtJso.getInt("wordWrapChars");
            // These keys use snake_case, unlike the camelCase keys above; toJson writes the same
            // names, so a rename must change both methods.
            if (txtJso.has("fill_mode")) fillMode = txtJso.getString("fill_mode");
            if (txtJso.has("linear_gradient_angle"))
                gradientAngle = txtJso.getInt("linear_gradient_angle");
            if (txtJso.has("gradient_colors_count"))
                gradientColorsCount = txtJso.getInt("gradient_colors_count");
            if (txtJso.has("gradient_color_0")) gradientColors[0] = txtJso.getInt("gradient_color_0");
            if (txtJso.has("gradient_color_1")) gradientColors[1] = txtJso.getInt("gradient_color_1");
            if (txtJso.has("gradient_color_2")) gradientColors[2] = txtJso.getInt("gradient_color_2");
            if (txtJso.has("gradient_color_3")) gradientColors[3] = txtJso.getInt("gradient_color_3");
            if (txtJso.has("gradient_color_4")) gradientColors[4] = txtJso.getInt("gradient_color_4");
            if (txtJso.has("curved_text_mode")) curvedTextMode = txtJso.getString("curved_text_mode");
            if (txtJso.has("curved_text_v")) curvedTextV = txtJso.getInt("curved_text_v");
            if (txtJso.has("curved_text_h")) curvedTextH = txtJso.getInt("curved_text_h");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Searches the font table linearly by id. It returns the slot's filename (null for the Default
     * slot), or an empty string when no slot has that id.
     */
    public String getFontFilename(int fontId) {
        for (int i = 0; i < fontCount; i++) {
            if (fontIds[i] == fontId) {
                return fontFilenames[i];
            }
        }
        return "";
    }

    /**
     * Draws two lines of white sample text on a transparent 128x96 bitmap. A positive fontId loads
     * the bundled asset, and 0 or less loads fontFile from the fonts directory. It returns null
     * when the bitmap could not be created.
     */
    public Bitmap createFontPreview(Context cx, int fontId, String fontFile) {
        Bitmap out = BitmapUtils.createFilledBitmap(128, 96, Color.TRANSPARENT);
        if (out != null) {
            Canvas cv = new Canvas(out);
            Paint p = new Paint();
            try {
                if (fontId > 0) {
                    String filename = getFontFilename(fontId);
                    // An unknown id returns an empty string, which passes this check. Any
                    // exception from loading the font is caught below, and the standard typeface
                    // stays in use.
                    if (filename != null) {
                        p.setTypeface(Typeface.createFromAsset(cx.getAssets(), filename));
                    }
                } else {
                    p.setTypeface(Typeface.createFromFile(new File(FileUtils.getFontsDir(), fontFile)));
                }
            } catch (Exception e) {
            }
            p.setTextAlign(Paint.Align.LEFT);
            p.setAntiAlias(true);
            p.setTextSize(32f);
            p.setColor(Color.WHITE);
            // Baselines at 40 and 75 at size 32 place both lines within the 96-pixel height.
            cv.drawText("ABCdef", 0f, 40f, p);
            cv.drawText("012345", 0f, 75f, p);
        }
        return out;
    }

    /**
     * Builds a mirrored linear gradient across the box (x0,y0)-(x1,y1). Null positions spread the
     * active colors evenly along the line.
     */
    public LinearGradient createGradient(float x0, float y0, float x1, float y1) {
        // Copies only the active colors, so leftover slots from an earlier, longer palette are
        // ignored.
        int[] colors = new int[gradientColorsCount];
        for (int i = 0; i < gradientColorsCount; i++) {
            colors[i] = gradientColors[i];
        }
        // start and end points of the gradient depend on its angle
        float startX = x0;
        float startY = y0;
        float endX;
        float endY;
        // Example for the box (0,0)-(63,63): 0 runs (0,0) to (0,63), 45 runs (63,0) to (0,63), 90
        // runs (63,0) to (0,0), 135 runs (63,63) to (0,0), 180 runs (0,63) to (0,0), 225 runs
        // (0,63) to (63,0), 270 runs (0,0) to (63,0) and 315 runs (0,0) to (63,63). Any other
        // angle is treated like 0.
        switch (gradientAngle) {
            case 45:
                startX = x1;
                endX = x0;
                endY = y1;
                break;
            case 90:
                startX = x1;
                endX = x0;
                endY = y0;
                break;
            case 135:
                startX = x1;
                startY = y1;
                endX = x0;
                endY = y0;
                break;
            case 180:
                startY = y1;
                endX = x0;
                endY = y0;
                break;
            case 225:
                startY = y1;
                endX = x1;
                endY = y0;
                break;
            case 270:
                endX = x1;
                endY = y0;
                break;
            case 315:
                endX = x1;
                endY = y1;
                break;
            default:
                endX = x0;
                endY = y1;
                break;
        }
        return new LinearGradient(startX, startY, endX, endY, colors, null, Shader.TileMode.MIRROR);
    }

    /**
     * Renders the current gradient into a 64x64 swatch; it returns null when the bitmap could not
     * be created.
     */
    public Bitmap createGradientBitmap() {
        Bitmap out = BitmapUtils.createFilledBitmap(64, 64, Color.TRANSPARENT);
        if (out != null) {
            Canvas cv = new Canvas(out);
            Paint p = new Paint();
            LinearGradient lg = createGradient(0, 0, 63, 63);
            p.setShader(lg);
            cv.drawRect(0, 0, 63, 63, p);
        }
        return out;
    }

    public void rotateGradient() {
        // Steps through the eight angles createGradient handles; for example, 315 + 45 wraps to 0.
        gradientAngle = (gradientAngle + 45) % 360;
    }

    /**
     * Copies palette number tab into the first slots of gradientColors and sets the count to that
     * palette's length; tab must be 0 to 23. Example: tab 5 has two colors, so the count becomes
     * 2, and slots 2 to 4 keep older values that are no longer used.
     */
    public void loadPalette(int tab) {
        int colors[] = (int[]) colorPalettes.get(tab);
        gradientColorsCount = colors.length;
        for (int i = 0; i < gradientColorsCount; i++) {
            gradientColors[i] = colors[i];
        }
    }

    /**
     * Sets the seven core fields and resets the fill to a single color with curved text off. The
     * shadow, glow, spacing, gradient and curve values keep their current settings.
     */
    public void setBasics(int tmpFont, String fontFile, int tmpColor, int tmpShadowGlow, int tmpContourMode, int tmpContourColor, int tmpAlign) {
        fillMode = "one_color";
        curvedTextMode = "no";

        fontId = tmpFont;
        fontFilename = fontFile;
        textColor = tmpColor;
        shadowGlow = tmpShadowGlow;
        contourColor = tmpContourColor;
        contourMode = tmpContourMode;
        align = tmpAlign;

    }

    /**
     * Writes every field under the key names loadFromJson reads, including all five gradient slots
     * even when fewer are active. JSONObject.put drops a null fontFilename, and loadFromJson reads
     * it back as an empty string. It returns null if a put throws.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fontId", fontId);
            json.put("fontFilename", fontFilename);
            json.put("textColor", textColor);
            json.put("shadowGlow", shadowGlow);
            json.put("contourColor", contourColor);
            json.put("contourMode", contourMode);
            json.put("align", align);
            // extra properties
            json.put("shadowColor", shadowColor);
            json.put("glowColor", glowColor);
            json.put("shadowGlowTransparency", shadowGlowTransparency);
            json.put("shadowOffsetX", shadowOffsetX);
            json.put("shadowOffsetY", shadowOffsetY);
            json.put("shadowGlowSize", shadowGlowSize);
            json.put("lineSpacing", lineSpacing);
            json.put("contourStrokeWidth", contourStrokeWidth);
            json.put("wordWrapChars", wordWrapChars);
            json.put("fill_mode", fillMode);
            json.put("linear_gradient_angle", gradientAngle);
            json.put("gradient_colors_count", gradientColorsCount);
            json.put("gradient_color_0", gradientColors[0]);
            json.put("gradient_color_1", gradientColors[1]);
            json.put("gradient_color_2", gradientColors[2]);
            json.put("gradient_color_3", gradientColors[3]);
            json.put("gradient_color_4", gradientColors[4]);
            json.put("curved_text_mode", curvedTextMode);
            json.put("curved_text_v", curvedTextV);
            json.put("curved_text_h", curvedTextH);
            return json.toString();
        } catch (Exception e) {
        }
        return null;
    }

}
