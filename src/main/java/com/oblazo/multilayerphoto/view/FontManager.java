/*
 * An activity for managing font files: it shows an info page, lists the files installed in the
 * fonts directory, and browses a remote font catalogue. It also installs fonts from a picked file
 * or from a zip archive. All view setup runs in onCreateOptionsMenu rather than onCreate, so views
 * are wired once the menu is created. A search resets the paging state and rebuilds the list, then
 * calls fetchFontList. fetchFontList requests the whole catalogue only while fontListJson is null;
 * otherwise filterFontList pages through the cached JSON. fontListJson, searchOffset, fontList and
 * fontAdapter are shared between these steps.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.HtmlUtils;
import app.packs.RequestManager;
import app.ui.FontInfo;
import app.ui.FontListAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager extends AppCompatActivity {

    static String PACKAGE_NAME = "com.oblazo.multilayerphoto";
    /**
     * Base address for every API path used below, read from a system property with a built-in
     * default.
     */
    static String FONTS_URL = System.getProperty("multilayerphoto.fonts.url", "https://www.fontsquirrel.com");
    EditText searchField;
    InstalledFontListAdapter installedFontsAdapter;
    /**
     * Backing list of the current fontAdapter; replaced by setupFontRecycler and appended to by
     * filterFontList.
     */
    List fontList;
    FontListAdapter fontAdapter;
    LinearLayoutManager layoutManager;
    int totalFonts = 0;
    /**
     * Index in the cached JSON array where the next page scan resumes, not the number of items
     * shown.
     */
    int searchOffset = 0;
    /**
     * Upper limit on items appended by one filterFontList call.
     */
    int pageSize = 30;
    String searchTerm = "";
    /**
     * "all" matches every entry; any other value must equal an entry's classification exactly.
     */
    String classificationFilter = "all";
    String fontListJson = null;
    ArrayList installedFonts;
    ArrayList classifications;
    Context context;
    boolean nextPageAllowed = true;
    int totalItemCount;
    int visibleItemCount;
    int firstVisibleItem;
    ActivityResultLauncher<String[]> fileLauncher;

    /**
     * Uses fi.path as the marker: when it is null, the family info is requested and
     * FontLoadCallback receives the image view. Otherwise the stored listing data is shown
     * directly.
     */
    public static void loadFamilyImage(final FontInfo fi, final ImageView iv) {
        if (fi.path == null) {
            String url = FONTS_URL + "/api/familyinfo/" + fi.family;
            StringRequest familyJsonRequest = new StringRequest(Request.Method.GET,
                    url,
                    new FontLoadCallback(fi, iv),
                    new NoOpCallback());
            RequestManager.getInstance(AppState.getContext())
                    .addToRequestQueue(familyJsonRequest, PACKAGE_NAME);
        } else {
            showListingImage(fi, iv);
        }
    }

    /**
     * fi.path holds the text of a JSON array, and listing_image is read from its first element. An
     * empty image URL skips loading, and any parse or lookup failure is printed and leaves the
     * view unchanged.
     */
    public static void showListingImage(FontInfo fi, ImageView iv) {
        if (fi == null || iv == null)
            return;
        try {
            JSONArray arr = new JSONArray(fi.path);
            JSONObject obj = arr.getJSONObject(0);
            String listingImage = obj.getString("listing_image");
            if (!listingImage.equals("")) {
                Picasso.with(AppState.getContext()).load(listingImage)
                        .into(iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void filterFontList() {
        JSONArray arr = new JSONArray();
        try {
            arr = new JSONArray(fontListJson);

            int display = 0;
            if (arr.length() == 0) {
                return;
            }

            // Example: with pageSize 30 and searchOffset 0, if the 30th match is at index 97,
            // searchOffset becomes 98 and the next call resumes there. The offset moves only on a
            // match, so trailing non-matching entries are scanned again on the next call.
            for (int i = searchOffset; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                String familyName = obj.getString("family_name");
                // Case-insensitive substring test; an empty searchTerm matches every family.
                if (familyName.toUpperCase().contains(searchTerm.toUpperCase())) {
                    if (classificationFilter.equals("all") || classificationFilter.equals(obj.getString("classification"))) {
                        FontInfo fi = new FontInfo();
                        fi.label = familyName;
                        fi.family = obj.getString("family_urlname");
                        fi.style = obj.getString("classification");
                        // The entry's family_count is stored in the id field.
                        fi.id = obj.getInt("family_count");
                        fontList.add(fi);
                        display++;
                        searchOffset = i + 1;
                        if (display >= pageSize) {
                            break;
                        }
                    }
                }
            }

            // Reached only after a full or partial page; an empty array returns early and a JSON
            // error skips the refresh.
            fontAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    public void finishWithResult() {
        // Back and the home button both report success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                onSearch();
                break;
            // Only empties the text; the result list keeps its contents until the next search.
            case R.id.ivClearText:
                EditText et = findViewById(R.id.etSearchTerm);
                et.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_font_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.font_manager));

        // copies a picked font file into the fonts directory
        fileLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), result -> {
            Uri uri = (Uri) result;
            if (uri != null) {
                String name = FileUtils.getFileName(uri);
                if (name != null)
                    name = new File(name).getName();
                if (name == null || name.isEmpty() || name.equals(".") || name.equals(".."))
                    name = "font0.ttf";
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    FileUtils.copyStreamToFile(is, new File(FileUtils.getFontsDir(), name).getAbsolutePath());
                    // Reloads the installed list so the new file appears; a failed copy leaves the
                    // list as it was.
                    loadInstalledFonts();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order matters: setupFontRecycler creates fontList and fontAdapter before anything can
        // page results into them.
        showInfo();
        setupFontRecycler();
        loadInstalledFonts();
        fetchClassifications();

        TabHost tabHost = findViewById(R.id.tabHost);
        // TabHost needs setup() before tabs can be added when it is not hosted by a TabActivity.
        tabHost.setup();
        String title1 = getString(R.string.info);
        TabHost.TabSpec spec1 = tabHost.newTabSpec(title1);
        spec1.setContent(R.id.tabInfo);
        spec1.setIndicator(title1);
        tabHost.addTab(spec1);

        String title2 = getString(R.string.fonts);
        TabHost.TabSpec spec2 = tabHost.newTabSpec(title2);
        spec2.setContent(R.id.tabFonts);
        spec2.setIndicator(title2);
        tabHost.addTab(spec2);

        String title3 = "Font Squirrel";
        TabHost.TabSpec spec3 = tabHost.newTabSpec(title3);
        spec3.setContent(R.id.tabFontSquirrel);
        spec3.setIndicator(title3);
        tabHost.addTab(spec3);

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View current_view = (View) tabWidget.getChildTabViewAt(i);
            final TextView current_textView = (TextView) current_view.findViewById(android.R.id.title);
            // Shrinks each tab label to 11dip so the three titles fit.
            current_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }

        searchField = findViewById(R.id.etSearchTerm);
        searchField.setOnEditorActionListener(new SearchSubmitListener(this));

        TextView btnAddFont = findViewById(R.id.btnAddFont);
        btnAddFont.append("...");
        btnAddFont.setOnClickListener(new PickFontClickListener(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;
        }
        // Every other item is also reported as handled.
        return true;
    }

    void onSearch() {
        String search = searchField.getText().toString();
        this.searchTerm = search;
        // Paging restarts from the top of the cached array, and the fresh recycler drops the
        // previous results.
        searchOffset = 0;
        hideKeyboard(searchField);
        setupFontRecycler();
        fetchFontList();
    }

    public void installFontsFromZip(String path) {
        // try-with-resources closes the archive even when a copy fails.
        try (ZipFile zipFile = new ZipFile(new File(path))) {

            Enumeration entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Only .ttf or .otf entries are copied, with the extension checked
                // case-insensitively; others are skipped.
                if (entry.isDirectory()) {
                    continue;
                } else if (entry.getName().toUpperCase().endsWith(".TTF")
                        || entry.getName().toUpperCase().endsWith(".OTF")) {
                    //copy entry.name file to destination folder: name = entry.getName()
                    File efile = new File(entry.getName());
                    // Drops any folder part of the entry name and the "-webfont" suffix, e.g.
                    // "fonts/Foo-webfont.ttf" becomes "Foo.ttf".
                    String name = efile.getName().replace("-webfont", "");
                    File file = new File(FileUtils.getFontsDir(), name);
                    InputStream eis = zipFile.getInputStream(entry);
                    final int BUFFER_SIZE = 8192;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // FileOutputStream truncates, so a font with the same name is overwritten.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

                    int c;
                    while (-1 != (c = eis.read(buffer))) {
                        bos.write(buffer, 0, c);
                    }

                    eis.close();
                    bos.close();

                    Toast.makeText(context, getString(R.string.installed, name),
                            Toast.LENGTH_SHORT).show();
                    // Reloads after each font, so the list updates even if a later entry fails.
                    loadInstalledFonts();
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so entries after the failing one are not installed.
            Toast.makeText(context, "ERROR " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchFontList() {
        // The first page (offset 0) always proceeds. Later pages stop once the scan position
        // reaches totalFonts.
        if (searchOffset > 0 && searchOffset >= totalFonts)
            return;
        if (fontListJson == null) {
            StringRequest fontJsonRequest = new StringRequest(Request.Method.GET,
                    FONTS_URL + "/api/fontlist/all",
                    new FontLoadedListener(this),
                    new LoadingHider(this));
            View rl = findViewById(R.id.rlLoading);
            // The loading panel is shown before the request is queued; LoadingHider is the error
            // handler.
            rl.setVisibility(View.VISIBLE);
            RequestManager.getInstance(getApplicationContext())
                    .addToRequestQueue(fontJsonRequest, PACKAGE_NAME);
        } else {
            filterFontList();
        }
    }

    void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Clearing focus keeps the field from reopening the keyboard.
        editText.clearFocus();
    }

    void showInfo() {
        String info = FileUtils.readRawResource(this, R.raw.font_manager);
        // Replaces the FONTS_DIR placeholder with the fonts path, minus that prefix. For example,
        // "/storage/emulated/0/Fonts" becomes "/Fonts".
        info = info.replace("FONTS_DIR", FileUtils.getFontsDir().replace("storage/emulated/0/", ""));
        info = HtmlUtils.wrapDivs(info);
        TextView tvInfo = findViewById(R.id.tvInfo);
        HtmlUtils.setHtmlText(tvInfo, info);
    }

    private void setupScrollListener() {
        RecyclerView rv = findViewById(R.id.recyclerView);
        FontListScrollListener scrollListener = new FontListScrollListener(this);
        // Adds a listener rather than replacing one; the RecyclerView keeps every listener it is
        // given.
        rv.addOnScrollListener(scrollListener);
    }

    void setupFontRecycler() {
        // A new list and adapter per call, so callers get an empty result view.
        fontList = new ArrayList();
        FontWebLinkClickListener webLinkClickListener = new FontWebLinkClickListener(this);
        FontDownloadClickListener downloadClickListener = new FontDownloadClickListener(this);
        fontAdapter = new FontListAdapter(fontList, webLinkClickListener, downloadClickListener);
        layoutManager = new LinearLayoutManager(this);
        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setAdapter(fontAdapter);
        rv.setLayoutManager(layoutManager);
        setupScrollListener();
    }

    void loadInstalledFonts() {
        installedFonts = new ArrayList();
        File dir = new File(FileUtils.getFontsDir());
        String[] arr = dir.list();
        // Case-insensitive sort, so "arial.ttf" and "Arial.ttf" sort next to each other.
        Arrays.sort(arr, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < arr.length; i++) {
            String fn = arr[i];
            File f = new File(dir, fn);
            // Subdirectories are left out; only plain files are listed.
            if (f.isDirectory())
                continue;
            installedFonts.add(fn);
        }
        ListView lv = findViewById(R.id.lvFontsToUninstall);
        // A new adapter on each reload, bound to the freshly built list.
        installedFontsAdapter = new InstalledFontListAdapter(this, installedFonts);
        lv.setAdapter(installedFontsAdapter);
    }

    void fetchClassifications() {
        classifications = new ArrayList();
        // "all" is seeded first to match classificationFilter's default; the response handler
        // receives this activity.
        classifications.add("all");
        StringRequest fontJsonRequest = new StringRequest(Request.Method.GET,
                FONTS_URL + "/api/classifications",
                new ClassificationListCallback(this),
                new FontLoadFailureCallback(this));
        RequestManager.getInstance(AppState.getContext())
                .addToRequestQueue(fontJsonRequest, PACKAGE_NAME);
    }
}
