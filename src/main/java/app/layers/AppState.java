/*
 * Holds the editor's process-wide state in static fields, so screens and workers share one copy
 * without passing it around. Screens call loadState and restoreState as they start; each call
 * records the screen, but reads its store only on the first call in the process. save writes the
 * settings to SharedPreferences, and saveState adds the document and history as JSON files, which
 * restoreState reads back. The mode is kept in params under "type", so getMode, isSelectionMode,
 * isPaintMode and the cursor and magnifier checks all follow the value last put there.
 */
package app.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.widget.FrameLayout;

import com.oblazo.multilayerphoto.view.Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.layers2.HistoryManager;
import app.layers2.Layer;
import app.layers2.LayerDocument;
import app.layers2.LayerParams;
import app.packs.AdManager;
import app.packs.BillingHelper;
import app.packs.FileUtils;
import app.packs.RemoteConfig;

/**
 * The app's shared state: the open document, its selection mask, the parameters of the current
 * tool (including the mode, key "type"), the settings and the premium state.
 *
 * Preferences and the parameters are kept in SharedPreferences. The editing session (document and
 * history) is kept next to the layer files in the temp folder, so it lasts until the project is
 * closed and can be continued after the process was killed.
 */
public abstract class AppState {

    // Session
    public static LayerDocument document = new LayerDocument();
    /**
     * Null until a mask is assigned. resetProject sets it back to null, and refreshLayers skips it
     * while it is null.
     */
    public static SelectionMask selectionMask;
    /**
     * Final, so every caller of getParams holds the same object. loadState fills it in place with
     * parse rather than replacing it.
     */
    private static final LayerParams params = new LayerParams();

    // Premium. The product ids and the licence key are not part of the source.
    public static boolean isPremium;
    public static BillingHelper billingHelper;
    /**
     * The same list is handed to every billing helper that reconnectBilling builds.
     */
    public static final ArrayList<String> productIds = new ArrayList<>();
    private static final String PUBLIC_KEY = "";

    // Launch, intro and rate prompt
    public static boolean appIsJustLaunched = true;
    public static boolean introSeen, showIntroOnLaunch, rateDialogPending, neverRate, versionChanged;
    public static int launchCount, sessionsSinceRatePrompt, previousVersionCode, currentVersionCode;
    public static long firstLaunchTime, versionChangedAt;

    // Settings
    public static boolean portrait = true;
    public static int rotateStep = 15;
    public static int cursorOffset = 80;
    public static boolean offsetCursor, magnificationWindow, rotateAllowed = true, greenSelection;
    public static boolean filterBitmap = true, drawFrameOnCurrentLayer = true;
    public static String shareText = "";
    public static String fileFormat = "png";
    public static int maxPictureSize = Integer.MAX_VALUE; // none stored yet: no cap for premium, 1200 for free users
    public static int settingsTab;
    public static int gridDivisions;
    public static int brushColor = Color.BLUE, fillColor = Color.BLACK;
    public static final boolean tabsEnabled = true, wrapGridRows = true, watermarkEnabled = true;

    // Folders and files
    /** Sub-folder of Pictures that receives saved pictures. */
    public static final String picturesFolder = "MultiLayerPhoto";
    public static String lastProjectDir = "", lastPictureDir = "";
    public static String lanDevicesJson = "{}", workgroup = "WORKGROUP";
    public static String cameraOutput, cameraFilePath;

    // Flags of the running screens and tasks
    public static boolean busy, premiumUnlocked, unlocked, dirty, extractPending, finishScreenShown, cropActive;
    public static int cropWidth, cropHeight;

    /**
     * Weak, so this static field does not keep a destroyed screen alive; once the screen is
     * collected, getContext falls back to application.
     */
    private static WeakReference<Screen> current = new WeakReference<>(null);
    private static Context application;
    /**
     * Nothing here sets these back to false, so after the first call loadState and restoreState
     * only update the current screen.
     */
    private static boolean loaded, restored;

    /*
     * Context and screen
     */

    /**
     * The current screen, or the application once no screen is left.
     */
    public static Context getContext() {
        // Both can be null before the first loadState or restoreState, since setCurrent fills
        // them.
        Screen screen = current.get();
        return screen != null ? screen : application;
    }

    /**
     * Null before any Screen was passed in, or after that screen was collected.
     */
    public static Screen getActivity() {
        return current.get();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static void setCurrent(Context ctx) {
        // The application context is taken from any ctx, so getContext has a fallback even when
        // ctx is not a Screen.
        application = ctx.getApplicationContext();
        // A ctx that is not a Screen leaves the earlier screen reference in place.
        if (ctx instanceof Screen) current = new WeakReference<>((Screen) ctx);
    }

    /*
     * Parameters and mode
     */

    public static LayerParams getParams() {
        return params;
    }

    public static int getMode() {
        return params.getType();
    }

    public static void setMode(int mode) {
        // The mode is kept inside params, so save writes it out with the rest of params and
        // loadState brings it back.
        params.putInt("type", mode);
    }

    public static boolean isSelectionMode() {
        int mode = getMode();
        // The range is inclusive: 201 and 210 are selection modes, 200 and 211 are not.
        return mode >= 201 && mode <= 210;
    }

    /**
     * Paint 5 and 12, erase 4 and 17, restore 18 and 20, clone 19.
     */
    public static boolean isPaintMode() {
        switch (getMode()) {
            case 4: case 5: case 12: case 17: case 18: case 19: case 20:
                return true;
        }
        return false;
    }

    /**
     * The modes painted by finger: brushes, selection brush and lasso.
     */
    public static boolean supportsOffsetCursor() {
        // Modes 202 and 207 count here even though isPaintMode returns false for them.
        return isPaintMode() || getMode() == 202 || getMode() == 207;
    }

    public static boolean supportsMagnifier() {
        // Uses the same set of modes as the offset cursor, so changing supportsOffsetCursor
        // changes this too.
        return supportsOffsetCursor();
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * Switches the rule-of-thirds grid on and off.
     */
    public static void toggleGuides() {
        // Any non-zero count, not only 2, is switched off to 0.
        gridDivisions = gridDivisions == 0 ? 2 : 0;
    }

    /*
     * Project
     */

    /**
     * The project has changes that are not saved. Safe on worker threads.
     */
    public static void markModified() {
        // Only the "saved" flag in params changes here; the next save writes it to storage.
        params.putBoolean("saved", false);
    }

    /**
     * Reloads the layer bitmaps after the document was replaced from the history.
     */
    public static void refreshLayers() {
        // Only layers of type 1 reload their bitmap; layers of other types keep what they hold.
        for (Layer layer : document.getLayers())
            if (layer.type == 1) layer.loadThumbnail();
        // Runs after the layers are reloaded, because refresh sizes the mask from the background
        // layer's new thumbnail.
        if (selectionMask != null) selectionMask.refresh();
        markModified();
    }

    /**
     * Starts an empty project: no layers, no history, no selection.
     */
    public static void resetProject() {
        // A new object replaces the document, so code that still holds the old reference keeps
        // seeing the old project.
        document = new LayerDocument();
        HistoryManager.reset();
        selectionMask = null;
        // Besides the saved flag, both file names are cleared, so no file name is carried over to
        // the new project.
        params.putBoolean("saved", false);
        params.putString("savedFilename", "");
        params.putString("currentProjectFilename", "");
    }

    /*
     * Persistence
     */

    private static SharedPreferences prefs(Context ctx) {
        // One private preferences file, "app_state", holds every key that save writes.
        return ctx.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    private static String sessionFile(String name) {
        // The path is built on each call, so a change of temp folder is picked up; for example,
        // "document" gives <temp>/session_document.json.
        return FileUtils.getTempDir() + "/session_" + name + ".json";
    }

    /**
     * Remembers ctx as the current screen; the preferences are read once per process.
     */
    public static void loadState(Context ctx) {
        setCurrent(ctx);
        // Later calls return here, so settings already changed in memory are not overwritten by
        // the stored values.
        if (loaded) return;
        loaded = true;
        SharedPreferences p = prefs(ctx);
        // The current params serve as the default, so on a first run parse gets back its own JSON
        // and keeps the built-in values.
        params.parse(p.getString("params", params.toJsonString()));
        // Each field passes its current value as the default, so a key that was never saved keeps
        // the field's initial value.
        isPremium = p.getBoolean("isPremium", isPremium);
        introSeen = p.getBoolean("introSeen", introSeen);
        showIntroOnLaunch = p.getBoolean("showIntroOnLaunch", showIntroOnLaunch);
        neverRate = p.getBoolean("neverRate", neverRate);
        launchCount = p.getInt("launchCount", launchCount);
        firstLaunchTime = p.getLong("firstLaunchTime", firstLaunchTime);
        sessionsSinceRatePrompt = p.getInt("sessionsSinceRatePrompt", sessionsSinceRatePrompt);
        currentVersionCode = p.getInt("currentVersionCode", currentVersionCode);
        versionChangedAt = p.getLong("versionChangedAt", versionChangedAt);
        portrait = p.getBoolean("portrait", portrait);
        rotateStep = p.getInt("rotateStep", rotateStep);
        cursorOffset = p.getInt("cursorOffset", cursorOffset);
        offsetCursor = p.getBoolean("offsetCursor", offsetCursor);
        magnificationWindow = p.getBoolean("magnificationWindow", magnificationWindow);
        rotateAllowed = p.getBoolean("rotateAllowed", rotateAllowed);
        greenSelection = p.getBoolean("greenSelection", greenSelection);
        filterBitmap = p.getBoolean("filterBitmap", filterBitmap);
        drawFrameOnCurrentLayer = p.getBoolean("drawFrameOnCurrentLayer", drawFrameOnCurrentLayer);
        shareText = p.getString("shareText", shareText);
        fileFormat = p.getString("fileFormat", fileFormat);
        maxPictureSize = p.getInt("maxPictureSize", maxPictureSize);
        settingsTab = p.getInt("settingsTab", settingsTab);
        brushColor = p.getInt("brushColor", brushColor);
        fillColor = p.getInt("fillColor", fillColor);
        lastProjectDir = p.getString("lastProjectDir", lastProjectDir);
        lastPictureDir = p.getString("lastPictureDir", lastPictureDir);
        lanDevicesJson = p.getString("lanDevicesJson", lanDevicesJson);
        workgroup = p.getString("workgroup", workgroup);
        cameraOutput = p.getString("cameraOutput", cameraOutput);
        // maxStates belongs to HistoryManager but is stored with the settings.
        HistoryManager.maxStates = p.getInt("maxStates", HistoryManager.maxStates);
    }

    /**
     * Remembers ctx as the current screen; the editing session is read once per process, so a
     * killed process continues where it stopped.
     */
    public static void restoreState(Context ctx) {
        setCurrent(ctx);
        if (restored) return;
        restored = true;
        // The history is loaded only when a stored document exists.
        if (FileUtils.fileExists(sessionFile("document"))) {
            document.fromJson(FileUtils.readFile(sessionFile("document")));
            HistoryManager.load(FileUtils.readFile(sessionFile("history")));
        }
    }

    /**
     * Saves the preferences, the parameters and the settings.
     */
    public static void save(Context ctx) {
        // Every key here must match a read in loadState; a key added on one side only is either
        // never restored or never saved. apply updates the values in memory at once and writes
        // them to disk later.
        prefs(ctx).edit()
                .putString("params", params.toJsonString())
                .putBoolean("isPremium", isPremium)
                .putBoolean("introSeen", introSeen)
                .putBoolean("showIntroOnLaunch", showIntroOnLaunch)
                .putBoolean("neverRate", neverRate)
                .putInt("launchCount", launchCount)
                .putLong("firstLaunchTime", firstLaunchTime)
                .putInt("sessionsSinceRatePrompt", sessionsSinceRatePrompt)
                .putInt("currentVersionCode", currentVersionCode)
                .putLong("versionChangedAt", versionChangedAt)
                .putBoolean("portrait", portrait)
                .putInt("rotateStep", rotateStep)
                .putInt("cursorOffset", cursorOffset)
                .putBoolean("offsetCursor", offsetCursor)
                .putBoolean("magnificationWindow", magnificationWindow)
                .putBoolean("rotateAllowed", rotateAllowed)
                .putBoolean("greenSelection", greenSelection)
                .putBoolean("filterBitmap", filterBitmap)
                .putBoolean("drawFrameOnCurrentLayer", drawFrameOnCurrentLayer)
                .putString("shareText", shareText)
                .putString("fileFormat", fileFormat)
                .putInt("maxPictureSize", maxPictureSize)
                .putInt("settingsTab", settingsTab)
                .putInt("brushColor", brushColor)
                .putInt("fillColor", fillColor)
                .putString("lastProjectDir", lastProjectDir)
                .putString("lastPictureDir", lastPictureDir)
                .putString("lanDevicesJson", lanDevicesJson)
                .putString("workgroup", workgroup)
                .putString("cameraOutput", cameraOutput)
                .putInt("maxStates", HistoryManager.maxStates)
                .apply();
    }

    /**
     * Saves everything, the editing session included.
     */
    public static void saveState(Context ctx) {
        // Writes the preferences first, then the two session files that restoreState reads.
        save(ctx);
        FileUtils.writeFile(document.toJson(), sessionFile("document"));
        FileUtils.writeFile(HistoryManager.toJson(), sessionFile("history"));
    }

    /*
     * Premium and ads
     */

    /**
     * Connects to the billing service from the start screen; the billing helper then reports the
     * premium state.
     */
    public static void initialize() {
        // The helper receives getActivity, which is null until a screen has been recorded.
        reconnectBilling();
    }

    public static void reconnectBilling() {
        // Each call builds a new helper and replaces the reference to the old one.
        billingHelper = new PurchaseListener(getActivity(), productIds, PUBLIC_KEY);
    }

    /**
     * Asks the billing service again which products are owned.
     */
    public static void checkPremium(Context ctx) {
        // Does nothing until reconnectBilling has set billingHelper.
        if (billingHelper != null) billingHelper.queryPurchases();
    }

    /**
     * Starts an editing session: free users get an interstitial loaded for later.
     */
    public static void init() {
        // Premium users get no preload.
        if (!isPremium) AdManager.preloadInterstitial();
    }

    /**
     * Entering the finish screen: free users see the interstitial, when one is loaded and its
     * interval has passed.
     */
    public static void prepareFinishScreen() {
        // Premium users skip the interstitial.
        if (!isPremium) AdManager.showInterstitialIfReady();
    }

    /**
     * Shows the product list; a chosen product starts the purchase.
     */
    public static void buyPremium() {
        // Constructing the object is all the call does; the instance is not kept.
        new BillingCallback();
    }

    /**
     * A promotion is on while the remote config value "promotion_active" is true.
     */
    public static boolean isPromotionActive() {
        return RemoteConfig.getBoolean("promotion_active");
    }

    /**
     * Puts a newly loaded banner into the container, for free users only.
     */
    public static void showBanner(FrameLayout container) {
        if (isPremium) return;
        AdManager.initBanner();
        // Old views are removed first, and the attaching runs later from the container's message
        // queue rather than inside this call.
        container.removeAllViews();
        container.post(new AdLayoutAttacher(container));
    }

    public static void resume() {
        // When no banner view has been created, nothing happens.
        if (AdManager.getBannerView() != null) AdManager.resumeBanner();
    }
}
