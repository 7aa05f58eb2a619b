/*
 * Drives the pack browser for one pack type (stickers, overlays, borders, brushes or filters) on a
 * Screen. The constructor refreshes the stored pack JSON from the bundled resource, builds a
 * PackList from it, seeds the built-in packs' sheets from raw resources, restores the selection
 * and may start an update check. addPackViews or createSelectorView then build a row per pack.
 * selectPack expands one row and either lays out its item cells or downloads the pack, and the
 * decode helpers cut tiles from each pack's cached sheet, retrying at coarser sample sizes. The
 * selection fields, color1 to color3 and cachedBitmap are shared with the listeners and tasks that
 * are given this manager.
 */
package app.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.MainEditScreen;
import com.oblazo.multilayerphoto.view.Screen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.layers.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PackManager {

    String packType;
    Screen screen;
    String packsJson;
    public PackList packList;
    /**
     * Holds a pack id, not a list position: initSelection stores ids and getSelectedPack looks
     * them up with findPackById. It stays -1 for brushes and filters, which skip initSelection.
     */
    public int selectedPack = -1;
    /**
     * Id of the pack last expanded by selectPack.
     */
    int selectedPackId = -1;
    public int selectedRow, selectedCol;
    int defaultCols = 0;
    int monoFlag = 0;
    int defaultOpacity = 50;
    int stickerColor = -1;
    int pendingCount = 0;
    boolean listReady = false;
    boolean loading = false;
    int downloadIndex = 0;
    int installIndex = 0;
    /**
     * A 58-pixel square thumbnail of the current layer, built only for filters and shown in every
     * filter cell.
     */
    Bitmap filterPreview;

    /**
     * Written by showColorOptions and by code outside this class that is given this manager.
     * color1 to color3 seed the color picker for levels one to three.
     */
    public int borderSaturation = 0;
    public int color1 = 0;
    public int color2 = 0;
    public int color3 = 0;

    /**
     * Scale-1 tile of the current selection for non-border packs, set by initSelection. drawBorder
     * reuses it when asked to and clears it on every uncached draw.
     */
    public Bitmap cachedBitmap;

    ImageView colorView1, colorView2, colorView3;

    /**
     * Taken from the system property when it is set, otherwise the default address.
     */
    static String PACKS_URL = System.getProperty("multilayerphoto.packs.url", "http://packs.example/_app/packs");
    static String PACKS_FILE_NAME = "packs_multilayer.txt";
    /**
     * Minimum gap in milliseconds between update checks, 24 x 60 x 60 x 1000.
     */
    static long CHECK_INTERVAL = 86400000; // 1 day

    DialogTask checkTask;

    /**
     * initPacks must run first because everything after it reads packList, and the filter preview
     * needs AppState.document to have a current layer. Only stickers, overlays and borders restore
     * a selection, and the update check runs last.
     */
    public PackManager(Screen s, String packType, int packId, int row, int col) {
        screen = s;
        this.packType = packType;
        initPacks();

        if (this.packType.equals("filters")) {
            filterPreview = BitmapUtils.createSquareThumbnail(AppState.document.getCurrentLayer().thumbnail, 58);
        }

        if (packType.equals("stickers") || packType.equals("overlays") || packType.equals("borders")) {
            initSelection(packId, row, col);
        }

        checkForUpdates();
    }

    static void onPacksUpdated(Screen screen, String packsJson, String prevPacksJson) {
    }

    /**
     * Skips until a full interval has passed since the stored checkDate. A missing key reads as 0,
     * so the first run always checks. For example, a checkDate of T gives no check before T plus
     * one day.
     */
    private void checkForUpdates() {
        SharedPreferences preferences = screen.getSharedPreferences("PackManager", Context.MODE_PRIVATE);
        long checkDate = preferences.getLong("checkDate", 0);
        long nextCheckDate = checkDate + CHECK_INTERVAL;
        long now = System.currentTimeMillis();
        if (now < nextCheckDate)
            return;
        checkTask = new UpdateCheckTask(this);
        checkTask.run(screen);
    }

    /**
     * Returns the "date" of the marker entry with id 99999. It returns 0 when the text does not
     * parse, when there is no marker, or when an entry before the marker lacks an integer id,
     * because any throw ends the scan.
     */
    public static int parseUpdateDate(String packsJson) {
        try {
            JSONArray ja = new JSONArray(packsJson);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (jo.getInt("id") == 99999) {
                    return jo.getInt("date");
                }
            }
        } catch (Exception e) { }
        return 0;
    }

    /**
     * Uses >=, so two lists with equal dates, or two lists without a marker (0 >= 0), count as
     * newer.
     */
    static boolean isNewerPacks(String newJSON, String prevJSON) {
        int newDate = PackManager.parseUpdateDate(newJSON);
        int prevDate = PackManager.parseUpdateDate(prevJSON);
        return newDate >= prevDate;
    }

    /**
     * checkPacks runs first so the preferences hold at least the bundled list before it is read.
     * Built-in packs 0, 14, 27 and 28 get their bitmap and mask sheets copied from raw resources
     * only when no cached sheet exists, so they work without a download. These ids must be in the
     * list for their types.
     */
    private void initPacks() {
        this.checkPacks(screen);
        packsJson = screen.getSharedPreferences("PackManager", Context.MODE_PRIVATE).getString("packs", "");
        packList = new PackList(this, packType);

        if (packType.equals("stickers")) {
            PackItem p = packList.findPackById(0);
            if (!p.hasBitmapCache()) {
                FileUtils.copyRawResource(screen, R.raw.pack0b, p.bitmapCachePath());
                FileUtils.copyRawResource(screen, R.raw.pack0m, p.maskCachePath());
            }
        }

        if (packType.equals("overlays")) {
            PackItem p = packList.findPackById(14);
            if (!p.hasBitmapCache()) {
                FileUtils.copyRawResource(screen, R.raw.pack14b, p.bitmapCachePath());
                FileUtils.copyRawResource(screen, R.raw.pack14m, p.maskCachePath());
            }
        }

        if (packType.equals("brushes")) {
            PackItem p = packList.findPackById(27);
            if (!p.hasBitmapCache()) {
                FileUtils.copyRawResource(screen, R.raw.pack27b, p.bitmapCachePath());
                FileUtils.copyRawResource(screen, R.raw.pack27m, p.maskCachePath());
            }
            PackItem p2 = packList.findPackById(28);
            if (!p2.hasBitmapCache()) {
                FileUtils.copyRawResource(screen, R.raw.pack28b, p2.bitmapCachePath());
                FileUtils.copyRawResource(screen, R.raw.pack28m, p2.maskCachePath());
            }
        }
    }

    /**
     * Replaces the stored list with the bundled one only when nothing is stored or the bundled
     * marker date is strictly later. Stored 7 with bundled 9 replaces it; stored 9 with bundled 9
     * keeps the stored list. commit writes synchronously before the hook is called.
     */
    static void checkPacks(Screen screen) {
        SharedPreferences preferences = screen.getSharedPreferences("PackManager", Context.MODE_PRIVATE);
        String prevPacksJson = preferences.getString("packs", "");
        String packsJson = FileUtils.readRawResource(screen, R.raw.packs_multilayer);

        if (prevPacksJson.equals("") || PackManager.parseUpdateDate(packsJson) > PackManager.parseUpdateDate(prevPacksJson)) {
            SharedPreferences.Editor e = preferences.edit();
            e.putString("packs", packsJson);
            e.putLong("checkDate", System.currentTimeMillis() - CHECK_INTERVAL); // makes the next update check due right away
            e.commit();
            PackManager.onPacksUpdated(screen, packsJson, prevPacksJson);
        }
    }

    /**
     * Rebuilds the sub-options panel for one entry. Filter-like packs and entries with mono 1 get
     * up to three color swatches, each with its own level click listener; other entries only reset
     * borderSaturation. Credits come from the entry's JSON, so filter-like packs, which never
     * parse it, always hide them. A JSONException anywhere leaves the panel as far as it got.
     */
    void showColorOptions(PackItem pack, int selectedIndex) {
        LayoutInflater inflater = LayoutInflater.from(screen);
        ViewGroup parent = screen.findViewById(R.id.packs_container);
        ViewGroup vg = parent.findViewById(R.id.subOptions);
        vg.removeAllViews();

        try {
            boolean filterFlag = pack.isFilterLike();
            boolean monoFlag = false;
            JSONObject jo = null;
            if (!filterFlag) {
                jo = new JSONObject(pack.getStringAt(selectedIndex));
                if (jo.has("mono"))
                    monoFlag = jo.getInt("mono") == 1;
            }

            if (monoFlag || filterFlag) {
                View colorSection = inflater.inflate(R.layout.packs__border_options, null, false);
                vg.addView(colorSection);

                colorView1 = vg.findViewById(R.id.ivColor);
                colorView2 = vg.findViewById(R.id.ivColor2);
                colorView3 = vg.findViewById(R.id.ivColor3);
                // Zeroed first so colors from a previous entry never show when nothing below sets
                // them.
                color1 = 0;
                color2 = color3 = 0;
                if (pack.isFilterLike())
                    FrameDecorator.loadStyleColors(this, pack.getBorderAt(selectedIndex));

                // Only reached for non-filter-like entries, where jo was parsed above.
                if (monoFlag)
                    color1 = Integer.decode(jo.getString("color"));

                setColorSwatch(colorView1, color1);
                colorView1.setOnClickListener(new LevelOneClickListener(this));

                setColorSwatch(colorView2, color2);
                colorView2.setOnClickListener(new LevelTwoClickListener(this));

                setColorSwatch(colorView3, color3);
                colorView3.setOnClickListener(new LevelThreeClickListener(this));

                // A color of 0 (fully transparent) marks a level as unused and hides its swatch
                // frame.
                if (color2 == 0) {
                    vg.findViewById(R.id.flColor2).setVisibility(View.GONE);
                }
                if (color3 == 0) {
                    vg.findViewById(R.id.flColor3).setVisibility(View.GONE);
                }
            } else {
                borderSaturation = 0;
            }

            ViewGroup top = screen.findViewById(R.id.packs_container);
            TextView creditsText = top.findViewById(R.id.loCredits);
            creditsText.setVisibility(View.GONE);
            if (jo != null && jo.has("credits")) {
                creditsText.setVisibility(View.VISIBLE);
                creditsText.setText(jo.getString("credits"));
            }
        } catch (JSONException e) { }
    }

    /**
     * Rebuilds the sub-options panel for a filter entry, refreshing the apply-to previews and,
     * when the entry defines a value bar, setting up the seek bar. Any exception, including a
     * screen that is not a MainEditScreen, silently stops the setup at that point.
     */
    void showFilterOptions(PackItem pack, int selectedIndex) {
        LayoutInflater inflater = LayoutInflater.from(screen);
        ViewGroup parent = screen.findViewById(R.id.packs_container);
        ViewGroup vg = parent.findViewById(R.id.subOptions);
        vg.removeAllViews();

        try {
            JSONObject jo = new JSONObject(pack.getStringAt(selectedIndex));

            View optionsViewGroup = inflater.inflate(R.layout.packs__filter_options, null, false);
            vg.addView(optionsViewGroup);

            int applyValue = AppState.getParams().getInt("apply_to");
            // Any apply_to other than 1 or 2 falls back to 0.
            if (applyValue != 1 && applyValue != 2) {
                applyValue = 0;
            }
            ((MainEditScreen)screen).buildApplyPreviews(applyValue);

            int valueID = R.id.sbSize;
            if (jo.has("valueBarMin")) {
                SeekBar seekBar = optionsViewGroup.findViewById(valueID);
                int min = jo.getInt("valueBarMin");
                int max = jo.getInt("valueBarMax");
                int def = jo.getInt("valueBarDefault");
                // SeekBar progress starts at 0, so the range is shifted by min. For example, min
                // -50, max 50 and default 10 give max 100 and progress 60. Once valueBarMin is
                // present, valueBarMax and valueBarDefault are required.
                seekBar.setMax(max - min);
                seekBar.setProgress(def - min);
                seekBar.setOnSeekBarChangeListener(new SizeSeekListener(this));

                View labelView = optionsViewGroup.findViewById(R.id.tvSize);
                if (labelView != null) {
                    labelView.setOnClickListener(new FilterValueClickListener(this, seekBar));
                }
            } else {
                // Entries without a value bar hide the controls that depend on it.
                optionsViewGroup.findViewById(R.id.filterDependentOptions).setVisibility(View.GONE);
            }

        } catch (Exception e) { }
    }

    /**
     * Lays out one cell per item of the expanded pack inside its detail view and attaches a click
     * listener carrying each cell's row, column and index. It then hands all image views to a
     * BitmapBuildTask kept in pack.loadTask, so selectPack can cancel it.
     */
    void showPackItems(PackItem pack) {
        ImageView imageViewList[] = new ImageView[pack.totalCount];

        LinearLayout listItemDetail = pack.thumbView.findViewById(R.id.loListItemDetail);
        listItemDetail.removeAllViews();
        int rowCount, colCount;
        // Filters treat every item as a column of a single row.
        if (packType.equals("filters")) {
            colCount = pack.getItemCount();
        } else {
            colCount = pack.columnCount;
            rowCount = pack.totalCount / colCount;
        }

        LinearLayout rowViewGroup = null;
        for (int i = 0, row = 0, col = 0; i < pack.totalCount; i++) {

            // Borders and filters put every cell straight into the detail view as one strip. Other
            // types start a new horizontal row at the first cell and, only when
            // AppState.wrapGridRows is set, at each column 0; otherwise all cells share the first
            // row.
            if (packType.equals("borders") || packType.equals("filters")) {
                if (rowViewGroup == null) {
                    rowViewGroup = listItemDetail;
                }
            } else {
                if (col == 0 && (row == 0 || AppState.wrapGridRows)) {
                    rowViewGroup = new LinearLayout(screen);
                    listItemDetail.addView(rowViewGroup);
                    rowViewGroup.setOrientation(LinearLayout.HORIZONTAL);
                    rowViewGroup.setLayoutParams(new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            int res = packType.equals("borders") || packType.equals("filters") ? R.layout.packs__horizontal__selector__cell : R.layout.pack_manager__grid_cell;
            View cell = ViewUtils.inflate(screen, res);
            rowViewGroup.addView(cell);
            ImageView img = cell.findViewById(R.id.loImage);

            if (packType.equals("filters")) {
                TextView tv = cell.findViewById(R.id.loText);
                tv.setText(pack.getStringField(i, "name", ""));
            }

            // Non-filter-like borders draw their mask tile onto a 64-pixel dark gray square,
            // whitened for mono entries, while filter-like borders get no image here. Filters all
            // share filterPreview, and other types show the raw mask tile. A failing or
            // out-of-memory decode leaves that cell blank but still clickable.
            try {
                if (packType.equals("borders")) {
                    if (!pack.isFilterLike()) {
                        int w = 64, h = w;
                        Bitmap b = BitmapUtils.createFilledBitmap(w, h, 0xFF404040);
                        Bitmap cellBitmap = getCellBitmap(pack, row, col);
                        int mono = pack.getIntField(i, "mono", 0);
                        if (mono == 1) {
                            cellBitmap = BitmapUtils.tintBitmap(cellBitmap, 0xFFFFFFFF);
                        }
                        BitmapUtils.drawScaled(cellBitmap, b);
                        img.setImageBitmap(b);
                    }
                } else if (packType.equals("filters")) {
                    img.setImageBitmap(filterPreview);
                } else {
                    img.setImageBitmap(getCellBitmap(pack, row, col));
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }

            imageViewList[i] = img;

            img.setOnClickListener(new PackGridClickListener(this, pack, row, col, i));

            // Advances across columns and wraps. With colCount 3, items 0 to 2 are row 0, items 3
            // to 5 are row 1, and item 6 is row 2, column 0.
            col++;
            if (col == colCount) {
                row++;
                col = 0;
            }
        }

        pack.loadTask = new BitmapBuildTask(this, pack, imageViewList);
        pack.loadTask.run(screen);
    }

    public void loadPackPreview(PackItem pack) {
        ImageLoadTask lt = new ImageLoadTask(this, pack);
        lt.run(screen);
    }

    /**
     * Inflates one collapsed row per pack into llList. The listener gets the list position, which
     * selectPack expects, not the pack id.
     */
    public void addPackViews() {
        ViewGroup mainContainer = screen.findViewById(R.id.llList);
        for (int i = 0; i < packList.size(); i++) {
            PackItem pack = (PackItem) packList.packs.get(i);
            pack.thumbView = ViewUtils.inflate(screen, R.layout.pack_manager__pack);
            mainContainer.addView(pack.thumbView);

            TextView tv = pack.thumbView.findViewById(R.id.loListItemMainName);
            tv.setText(pack.packName);
            pack.thumbView.findViewById(R.id.loListItemInstall).setVisibility(View.GONE);

            pack.thumbView.findViewById(R.id.loListItemMain).setOnClickListener(new OptionClickListener(this, i));

            loadPackPreview(pack);
        }
    }

    /**
     * Matches getPreviewBitmap, which maps two brush packs of nine items each.
     */
    public int getMaxPackItems() {
        return 18;
    }

    /**
     * Expands the pack at list position index and collapses every other one, cancelling their
     * pending load tasks. The scroll is posted to run later on this thread's queue, after the
     * views changed here are in place. Packs with a cached sheet, filter-like packs and filter
     * packs show their items at once; any other pack shows its progress indicator and starts a
     * download.
     */
    void selectPack(int index) {
        for (int i = 0; i < packList.size(); i++) {
            PackItem pack = (PackItem) packList.packs.get(i);
            if (i == index) {
                selectedPackId = pack.packId;
                pack.thumbView.findViewById(R.id.loListItemInstall).setVisibility(View.VISIBLE);

                if (packType.equals("borders") || packType.equals("filters")) {
                    postBorderSelection(pack);
                } else {
                    postStickerSelection(pack);
                }

                if (pack.hasBitmapCache() || pack.isFilterLike() || packType.equals("filters")) {
                    setupPackButtons(pack);
                    showPackItems(pack);
                } else {
                    pack.thumbView.findViewById(R.id.loListItemDownloadProgress).setVisibility(View.VISIBLE);
                    pack.thumbView.findViewById(R.id.loListItemUninstallButton).setVisibility(View.GONE);
                    downloadPack(pack);
                }

                String s = pack.packName.toUpperCase();
                if (!pack.credits.equals("")) {
                    s += "\n" + pack.credits;
                }
                TextView tv = pack.thumbView.findViewById(R.id.loListItemCredits);
                tv.setText(s);

                tv = pack.thumbView.findViewById(R.id.loListItemInstallSize);
                tv.setText(pack.installSize);
            } else {
                ViewGroup vg = pack.thumbView.findViewById(R.id.loListItemDetail);
                vg.removeAllViews();
                pack.thumbView.findViewById(R.id.loListItemInstall).setVisibility(View.GONE);
                if (pack.loadTask != null)
                    pack.loadTask.cancel(true);
            }
        }
    }

    /**
     * Decodes one tile of the pack's bitmap sheet at a sample size and tints mono packs with the
     * pack color. A null result retries at twice the size, so scale 1 tries 1, 2, 4, 8 and 16
     * before returning null.
     */
    public Bitmap getScaledBitmap(PackItem pack, int row, int col, int scale) {
        // a sheet that no sample size up to 16 decodes gives no tile
        if (scale > 16) return null;
        Bitmap b = BitmapUtils.decodeTile(pack.bitmapCachePath(), pack.getRowCount(), pack.columnCount, row, col, scale);
        if (b != null && pack.mono == 1) {
            b = BitmapUtils.tintBitmap(b, pack.color);
        }
        if (b != null) {
            return b;
        } else {
            return getScaledBitmap(pack, row, col, scale * 2);
        }
    }

    /**
     * Cuts the tile from the mask sheet at full size with no retry; mono packs are tinted with the
     * pack color.
     */
    public Bitmap getCellBitmap(PackItem pack, int row, int col) {
        Bitmap b = BitmapUtils.decodeTile(pack.maskCachePath(), pack.getRowCount(), pack.columnCount, row, col, 1);
        if (pack.mono != 1) {
            return b;
        }
        return BitmapUtils.tintBitmap(b, pack.color);
    }

    /**
     * Stored in pack.loadTask so selectPack can cancel it when another pack is chosen.
     */
    public void downloadPack(PackItem pack) {
        pack.loadTask = new DownloadTask(this, pack);
        pack.loadTask.run(screen);
    }

    /**
     * Returns null for an empty URL without connecting, and on any exception or out-of-memory
     * error. The try-with-resources closes the stream before the finally block disconnects.
     */
    Bitmap downloadPicture(String url) {
        Bitmap bm = null;
        try {
            if (!url.equals("")) {
                URL newurl = new URL(url);
                HttpURLConnection imageConnection = (HttpURLConnection) newurl.openConnection();
                imageConnection.connect();
                try (InputStream is = imageConnection.getInputStream()) {
                    bm = BitmapFactory.decodeStream(is);
                } finally {
                    imageConnection.disconnect();
                }
            }
        } catch (java.lang.Exception e) {
            Log.d("downloadPicture error", e.toString());
        } catch (OutOfMemoryError error) {
        }
        return bm;
    }

    /**
     * Concatenates all lines with their line breaks dropped, which leaves JSON text intact. Any
     * failure returns "".
     */
    public String downloadText(String url) {
        try {
            URL theURL = new URL(url);
            URLConnection urlConnection = theURL.openConnection();
            try (InputStream is = urlConnection.getInputStream()) {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                is.close();
                return total.toString();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the same per-pack rows as addPackViews, but inside a horizontal selector and with
     * ChoiceClickListener. The caller attaches the returned view.
     */
    public View createSelectorView() {
        LayoutInflater inflater = LayoutInflater.from(screen);

        View v = inflater.inflate(R.layout.packs__horizontal_selector, null, false);

        ViewGroup mainContainer = v.findViewById(R.id.loList);
        for (int i = 0; i < packList.size(); i++) {
            PackItem pack = (PackItem) packList.packs.get(i);
            pack.thumbView = inflater.inflate(R.layout.packs__horizontal__selector__pack, null, false);
            mainContainer.addView(pack.thumbView);

            TextView tv = pack.thumbView.findViewById(R.id.loListItemMainName);
            tv.setText(pack.packName);
            pack.thumbView.findViewById(R.id.loListItemInstall).setVisibility(View.GONE);

            pack.thumbView.findViewById(R.id.loListItemMain).setOnClickListener(new ChoiceClickListener(this, i));

            loadPackPreview(pack);
        }

        return v;
    }

    /**
     * Maps a flat index to a 3x3 grid: 0 to 8 come from pack 27 and 9 to 17 from pack 28. For
     * example, index 13 becomes 4, which is row 1, column 1. An index of 18 or more keeps pack 0,
     * row 0, column 0.
     */
    public Bitmap getPreviewBitmap(int index, int scale) {
        int packId = 0;
        int row = 0;
        int col = 0;

        if (index < 9) {
            packId = 27;
            row = index / 3;
            col = index - row * 3;
        } else if (index < 18) {
            packId = 28;
            index -= 9;
            row = index / 3;
            col = index - row * 3;
        }

        return getScaledBitmap(packList.findPackById(packId), row, col, scale);
    }

    /**
     * Shows the uninstall button only for non-filter packs. The install-area condition reads as
     * (borders and filter-like) or filters, because && binds tighter than ||.
     */
    public void setupPackButtons(PackItem pack) {
        pack.thumbView.findViewById(R.id.loListItemDownloadProgress).setVisibility(View.GONE);
        View uvView = pack.thumbView.findViewById(R.id.loListItemUninstallButton);
        uvView.setVisibility(View.VISIBLE);
        if (pack.isFilterLike() || packType.equals("filters")) {
            uvView.setVisibility(View.GONE);
        }
        if (packType.equals("borders") && pack.isFilterLike() || packType.equals("filters")) {
            View iv = pack.thumbView.findViewById(R.id.loListItemInstall);
            iv.setVisibility(View.GONE);
        }
        uvView.setOnClickListener(new PackUninstallClickListener(this, pack));
    }

    /**
     * A 24-pixel white square tinted to the color, used as a swatch.
     */
    void setColorSwatch(ImageView colorView, int color) {
        Bitmap b = BitmapUtils.createFilledBitmap(24, 24, 0xFFFFFFFF);
        b = BitmapUtils.tintBitmap(b, color);
        colorView.setImageBitmap(b);
    }

    /**
     * Draws one border tile into destBitmap. With cachedFlag the tile comes from cachedBitmap,
     * decoded once and reused across calls; otherwise it is cut from the sheet b when given, else
     * decoded from the cached file, and cachedBitmap is cleared. Mono entries are tinted with
     * tintColor, and others pass through applyColorFilter with saturation. Any null step retries
     * at twice the sample size.
     */
    public void drawBorder(boolean cachedFlag, Bitmap b, PackItem pack, int row, int col, int scale, Bitmap destBitmap, int tintColor, int saturation) {
        // a sheet that no sample size up to 16 decodes draws no border
        if (scale > 16) return;
        Bitmap decodedTile;

        if (cachedFlag) {
            if (cachedBitmap == null)
                cachedBitmap = BitmapUtils.decodeTile(pack.bitmapCachePath(), pack.getRowCount(), pack.columnCount, row, col, scale);
            decodedTile = cachedBitmap;
        } else {
            decodedTile = b == null ? BitmapUtils.decodeTile(pack.bitmapCachePath(), pack.getRowCount(), pack.columnCount, row, col, scale)
                    : BitmapUtils.getTile(b, pack.getRowCount(), pack.columnCount, row, col, scale);
            cachedBitmap = null;
        }

        if (decodedTile == null) {
            // no bitmap produced, retry with a doubled scale factor
            // (warning: recursion)
            drawBorder(cachedFlag, b, pack, row, col, scale * 2, destBitmap, tintColor, saturation);
            return;
        }
        try {
            // The entry JSON must have scale_mode, or the JSONException skips drawing. Any mode
            // other than stretch or 4corners draws nothing.
            JSONObject jo = new JSONObject(pack.getStringAt(pack.indexOf(row, col)));

            boolean monoFlag = false;
            if (jo.has("mono")) {
                int mono = jo.getInt("mono");
                monoFlag = mono == 1;
                if (monoFlag) {
                    decodedTile = BitmapUtils.tintBitmap(decodedTile, tintColor);
                    if (decodedTile == null) {
                        // no bitmap produced, retry with a doubled scale factor
                        // (warning: recursion)
                        drawBorder(cachedFlag, b, pack, row, col, scale * 2, destBitmap, tintColor, saturation);
                        return;
                    }
                }
            }

            if (!monoFlag) {
                decodedTile = BitmapUtils.applyColorFilter(decodedTile, saturation);
                if (decodedTile == null) {
                    // no bitmap produced, retry with a doubled scale factor
                    // (warning: recursion)
                    drawBorder(cachedFlag, b, pack, row, col, scale * 2, destBitmap, tintColor, saturation);
                    return;
                }
            }

            String scaleMode = jo.getString("scale_mode");
            if (scaleMode.equals("stretch")) {
                BitmapUtils.drawScaled(decodedTile, destBitmap);
            } else {
                // l, t, r and b are cap widths in units of size. The caps keep their proportions,
                // scaled to the shorter destination side, while the middle band stretches along
                // the longer side. For example, with size 100, l and r 20, a 200-pixel tile and a
                // 600x300 destination, xf is 1.5. The source caps 0 to 40 and 160 to 200 map to 0
                // to 60 and 540 to 600, and the middle 120 pixels stretch to 480. The tile's width
                // stands in for its height, so a square tile is expected.
                if (scaleMode.equals("4corners")) {
                    int size = jo.getInt("size");
                    float xf;
                    float l = jo.getInt("l");
                    l /= size;
                    float t = jo.getInt("t");
                    t /= size;
                    float r = jo.getInt("r");
                    r /= size;
                    float b2 = jo.getInt("b");
                    b2 /= size;
                    int srcSize = decodedTile.getWidth();
                    int destSizeX = destBitmap.getWidth();
                    int destSizeY = destBitmap.getHeight();
                    if (destSizeX >= destSizeY) {
                        xf = ((float) destSizeY) / ((float) srcSize);
                        int srcX1A = (int) (l * srcSize), srcX2A = (int) ((1f - r) * srcSize);
                        int srcX1B = (int) (l * srcSize * xf), srcX2B = destSizeX - (int) (r * srcSize * xf);
                        // left
                        BitmapUtils.drawRegion(decodedTile, new Rect(0, 0, srcX1A, srcSize), destBitmap, new Rect(0, 0, srcX1B, destSizeY));
                        // middle
                        BitmapUtils.drawRegion(decodedTile, new Rect(srcX1A, 0, srcX2A, srcSize), destBitmap, new Rect(srcX1B, 0, srcX2B, destSizeY));
                        // right
                        BitmapUtils.drawRegion(decodedTile, new Rect(srcX2A, 0, srcSize, srcSize), destBitmap, new Rect(srcX2B, 0, destSizeX, destSizeY));
                    } else {
                        xf = ((float) destSizeX) / ((float) srcSize);
                        int srcY1A = (int) (t * srcSize), srcY2A = (int) ((1f - b2) * srcSize);
                        int srcY1B = (int) (t * srcSize * xf), srcY2B = destSizeY - (int) (b2 * srcSize * xf);
                        // top
                        BitmapUtils.drawRegion(decodedTile, new Rect(0, 0, srcSize, srcY1A), destBitmap, new Rect(0, 0, destSizeX, srcY1B));
                        // middle
                        BitmapUtils.drawRegion(decodedTile, new Rect(0, srcY1A, srcSize, srcY2A), destBitmap, new Rect(0, srcY1B, destSizeX, srcY2B));
                        // bottom
                        BitmapUtils.drawRegion(decodedTile, new Rect(0, srcY2A, srcSize, srcSize), destBitmap, new Rect(0, srcY2B, destSizeX, destSizeY));
                    }
                }
            }
        } catch (JSONException e) { }
    }

    /**
     * Stores packsJson and stamps checkDate with the current time, so checkForUpdates waits a full
     * interval from this point.
     */
    public void savePacksState() {
        SharedPreferences preferences = screen.getSharedPreferences("PackManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putString("packs", packsJson);
        e.putLong("checkDate", System.currentTimeMillis());
        e.commit();
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread such
     * as the main one.
     */
    void postBorderSelection(final PackItem pack) {
        new Handler().post(new HorizontalScrollTask(this, pack));
    }

    void postStickerSelection(PackItem pack) {
        new Handler().post(new VerticalScrollTask(this, pack));
    }

    /**
     * A packId of -1 picks the type's default pack id with row and column 0; otherwise the given
     * values are kept. Borders skip the preload because drawBorder decodes its own tile.
     */
    void initSelection(int packId, int row, int col) {
        if (packId == -1) {
            if (packType.equals("overlays"))
                selectedPack = 14;
            else if (packType.equals("brushes"))
                selectedPack = 27;
            else if (packType.equals("borders"))
                selectedPack = 33;
            else
                selectedPack = 0;
            selectedRow = selectedCol = 0;
        } else {
            selectedPack = packId;
            selectedRow = row;
            selectedCol = col;
        }

        if (!packType.equals("borders")) {
            cachedBitmap = getScaledBitmap(getSelectedPack(), selectedRow, selectedCol, 1);
        }
    }

    /**
     * Returns null when no pack in the list has selectedPack as its id.
     */
    public PackItem getSelectedPack() {
        return packList.findPackById(selectedPack);
    }

    /**
     * Level 1 starts from color1, level 2 from color2, and any other level from color3. The
     * listener receives the level.
     */
    void pickColor(int colorLevel) {
        int initialColor = colorLevel == 1 ? color1 : colorLevel == 2 ? color2 : color3;
        new AmbilWarnaDialog(screen, initialColor, new BorderColorPickListener(this, colorLevel)).show();
    }

}
