/*
 * Start screen with a side drawer. Each start choice has an action code from 1 to 7 that goes
 * through runActionWithPermission; below API 30 this asks for the storage permission, and
 * otherwise, or once the permission is granted, it reaches dispatchAction. Each start method logs
 * the click, and most also set an AppState mode and clear filePath before opening a screen or
 * picker. onCreate builds the layout, listeners and drawer. onCreateOptionsMenu runs again on each
 * drawer open and close, and it does the per-launch work: intro, shared picture, rate dialog,
 * saving state and loading a pending project.
 */
package com.oblazo.multilayerphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oblazo.multilayerphoto.view.AboutScreen;
import com.oblazo.multilayerphoto.view.FileManagerScreen;
import com.oblazo.multilayerphoto.view.MainEditScreen;
import com.oblazo.multilayerphoto.view.PictureLoadRotateCropSaveScreen;
import com.oblazo.multilayerphoto.view.Screen;

import java.io.FileNotFoundException;
import java.util.Locale;

import app.layers.AppRateUtils;
import app.layers.AppState;
import app.layers2.LayerParams;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import app.packs.ImageFiles;
import app.packs.RemoteConfig;
import app.packs.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Screen {

    /**
     * When above zero, onResume runs this action code through runActionWithPermission and then
     * resets it to 0.
     */
    private static int pendingActionRequest = 0;
    /**
     * Set before the intro screen opens, so the next menu build opens the drawer once.
     */
    static boolean openDrawerPending = false;
    /**
     * Read from the activity title in onCreate; the drawer listener puts it back on the action bar
     * when the drawer closes.
     */
    String title;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * True when recreated from a saved bundle; this keeps onCreateOptionsMenu from resetting the
     * start mode and from taking up the launch's shared picture again.
     */
    boolean hasSavedState;

    /**
     * drawerLayout must already be set. The toggle also receives configuration changes, menu taps
     * and a state sync in onPostCreate.
     */
    private void setupDrawer() {

        drawerToggle = new DrawerToggleListener(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Action 5, mode 1002: saves a 256 by 256 bitmap as a PNG at temp_picture in the temp folder
     * and opens the rotate/crop screen on it, using the same path as a shared picture.
     */
    public void startWithBlankPicture() {
        logUserAction("user_action", "click", "start_with_blank", 1L);
        AppState.setMode(1002);
        AppState.getParams().putString("filePath", "");
        String path = FileUtils.getTempDir() + "/temp_picture";
        BitmapUtils.savePng(BitmapUtils.createBitmapSafe(256, 256), path);
        PictureLoadRotateCropSaveScreen.setSourcePath(path);
        openScreen(PictureLoadRotateCropSaveScreen.class);
    }

    /**
     * Action 4, mode 1005: goes straight to the free picture search with an empty file path.
     */
    public void startWithFreePicSearch() {
        logUserAction("user_action", "click", "start_with_freepicsearch", 1L);
        AppState.setMode(1005);
        AppState.getParams().putString("filePath", "");
        pickFromFreePicSearch();
    }

    void openSharedPicture() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                logUserAction("stats", "action_send", "receive_external_picture", 1L);
                try {
                    String path = FileUtils.getTempDir() + "/temp_picture";
                    FileUtils.copyStreamToFile(getContentResolver().openInputStream(uri), path);
                    PictureLoadRotateCropSaveScreen.setSourcePath(path);
                    AppState.setMode(1003);
                    AppState.getParams().putString("filePath", "");
                    openScreen(PictureLoadRotateCropSaveScreen.class);
                    // Taken up once: the menu rebuilt when the drawer opens or closes does not
                    // open it again.
                    setIntent(new Intent());
                } catch (FileNotFoundException e) {
                    // The shared picture can't be opened; stay on this screen.
                }
            }
        }
    }

    /**
     * Action 6: unlike the other starts, it sets no mode and leaves filePath unchanged before
     * opening the document picker.
     */
    public void startLoadProject() {
        logUserAction("user_action", "click", "load_project", 1L);
        pickDocument();
    }

    /**
     * Action 2, mode 1004: opens the in-app file manager.
     */
    public void startWithFileManagerPicture() {
        logUserAction("user_action", "click", "start_with_select_pic_from_filemanager", 1L);
        AppState.setMode(1004);
        AppState.getParams().putString("filePath", "");
        openScreen(FileManagerScreen.class);
    }

    /**
     * Action 1, mode 1000: opens the image picker.
     */
    public void startWithSelectPicture() {
        logUserAction("user_action", "click", "start_with_select_pic", 1L);
        AppState.setMode(1000);
        AppState.getParams().putString("filePath", "");
        pickImage();
    }

    /**
     * Action 3, mode 1001: launches the camera. If the permission is refused for code 3, its own
     * message is shown.
     */
    public void startWithTakePicture() {
        logUserAction("user_action", "click", "start_with_take_pic", 1L);
        AppState.setMode(1001);
        AppState.getParams().putString("filePath", "");
        launchCamera();
    }

    /**
     * Continue is offered only while the document has at least one layer; with 0 layers the item
     * is hidden.
     */
    boolean canContinue() {
        return AppState.document.getLayerCount() >= 1;
    }

    /**
     * Uses the same intent test as openSharedPicture plus a non-null stream. On a match it also
     * starts action 7, so true means the picture is already being handled.
     */
    boolean hasIncomingImage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")
                && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            runActionWithPermission(7);
            return true;
        }
        return false;
    }

    // Below API 30 every start action needs the storage permission first.
    public void runActionWithPermission(int action) {
        int sdk = Build.VERSION.SDK_INT;
        logState("SDK:" + sdk);
        // From API 30 the permission check is skipped and every code goes to dispatchAction, which
        // ignores codes outside 1 to 7.
        if (sdk < Build.VERSION_CODES.R) {
            switch (action) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // The action code is also the request code, so onRequestPermissionsResult can
                    // run the same action once it is granted; for example, code 6 comes back as
                    // requestCode 6.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
                        return;
                    }
                    dispatchAction(action);
                    return;
                default:
                    return;
            }
        }
        dispatchAction(action);
    }

    /**
     * Maps codes 1 to 7 to the start methods; any other code does nothing.
     */
    void dispatchAction(int action) {
        switch (action) {
            case 1:
                startWithSelectPicture();
                return;
            case 2:
                startWithFileManagerPicture();
                return;
            case 3:
                startWithTakePicture();
                return;
            case 4:
                startWithFreePicSearch();
                return;
            case 5:
                startWithBlankPicture();
                return;
            case 6:
                startLoadProject();
                return;
            case 7:
                openSharedPicture();
                return;
            default:
                return;
        }
    }

    boolean isSpanishLocale() {
        return Locale.getDefault().getLanguage().equals("es");
    }

    /**
     * The listeners are built with their drawer rows and not kept here; each row view goes to the
     * ToolButtonBase constructor.
     */
    public void setupClickListeners() {
        new SettingsClickListener(this, findViewById(R.id.llSettings));
        new AboutClickListener(this, findViewById(R.id.llAbout));
        new OpenWebsiteListener(this, findViewById(R.id.llWeb));
        new OpenFacebookListener(this, findViewById(R.id.llFacebook));
        new OpenYoutubeListener(this, findViewById(R.id.llYoutube));
        new VideoIntroClickListener(this, findViewById(R.id.llVideoIntro));
        new OpenEmailListener(this, findViewById(R.id.llEmailContact));
        new ShareAppClickListener(this, findViewById(R.id.llShareThisApp));
        new BuyPremiumClickListener(this, findViewById(R.id.llBuyPremium));

        // The promotion price image shows only while a promotion is running, and it animates with
        // fade_in_out only for users who are not premium. Premium users don't see the buy row.
        if (!AppState.isPromotionActive()) {
            findViewById(R.id.ivPrecioPromocion).setVisibility(View.GONE);
        }
        if (AppState.isPremium) {
            findViewById(R.id.llBuyPremium).setVisibility(View.GONE);
        }
        if (!AppState.isPremium && AppState.isPromotionActive()) {
            findViewById(R.id.ivPrecioPromocion).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.fade_in_out));
        }
    }

    /**
     * Gives the path and the processing message to LoadProjectTask, which reports back through
     * openScreen or showToast.
     */
    public void loadProjectAsync(String filePath) {
        new LoadProjectTask(this, context, getString(R.string.processing), filePath);
    }

    /**
     * Mode 1 reopens the editor on the document already held in AppState.
     */
    public void onClickContinue(View v) {
        logUserAction("user_action", "click", "start_with_continue", 1L);
        AppState.setMode(1);
        openScreen(MainEditScreen.class);
    }

    public void onClickLoadProject(View v) {
        runActionWithPermission(6);
    }

    public void onClickStartWithBlankPicture(View v) {
        runActionWithPermission(5);
    }

    public void onClickStartWithFreePicSearch(View v) {
        runActionWithPermission(4);
    }

    public void onClickStartWithSelectPicture(View v) {
        runActionWithPermission(1);
    }

    public void onClickStartWithSelectPictureFromFileManager(View v) {
        runActionWithPermission(2);
    }

    public void onClickStartWithTakePicture(View v) {
        runActionWithPermission(3);
    }

    /**
     * Only the orientation switcher responds: it flips AppState.portrait and applies the new
     * orientation.
     */
    public void onClickedView(View v) {
        if (v.getId() != R.id.ivOrientationSwitcher) {
            return;
        }
        AppState.portrait = !AppState.portrait;
        applyOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forwarded so the drawer toggle can update its indicator for the new configuration.
        this.drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("CONTROL", "onCreate");
        // Recorded first so that onCreateOptionsMenu can tell a recreation from a fresh start.
        this.hasSavedState = (bundle != null);
        logScreenView("MainActivity");
        setContentView(R.layout.activity_main);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.title = getTitle().toString();
        setupClickListeners();
        setupDrawer();
        // Called only after setupDrawer has attached the toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        AppState.initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs on every menu rebuild, including each drawer open and close, so each step
        // below must cope with repeated calls.
        int visibility = canContinue() ? View.VISIBLE : View.GONE;
        findViewById(R.id.mItemContinue).setVisibility(visibility);
        if (AppState.appIsJustLaunched) {
            AppRateUtils.onAppLaunched();
        }
        populateVideos();
        logState("Control.appIsJustLaunched: " + AppState.appIsJustLaunched);
        if (openDrawerPending) {
            openDrawerPending = false;
            this.drawerLayout.openDrawer(Gravity.LEFT);
        }
        boolean handled;
        // Read as (appIsJustLaunched && showIntroOnLaunch) || !introSeen, so an unseen intro opens
        // on every rebuild until introSeen is set.
        if (AppState.appIsJustLaunched && AppState.showIntroOnLaunch || !AppState.introSeen) {

            if (AppState.previousVersionCode >= 20800) {
                String projectsDir = FileUtils.getProjectsDir();
                String picturePath = ImageFiles.getPicturePath(AppState.picturesFolder);

                if (!AppState.lastProjectDir.startsWith("smb://") && !AppState.lastProjectDir.startsWith(projectsDir)) {
                    AppState.lastProjectDir = projectsDir;
                }
                if (!AppState.lastPictureDir.startsWith("smb://") && !AppState.lastPictureDir.startsWith(picturePath)) {
                    AppState.lastPictureDir = picturePath;
                }
            }
            openDrawerPending = true;
            openScreen(AboutScreen.class);
            // Because handled is false, the steps below still save state and may load a pending
            // project or reset the mode.
            handled = false;

        } else {

            // A recreated activity skips the shared picture so it isn't taken twice. The rate
            // dialog shows on launch only if no picture was handled and one is pending, and its
            // flag is then cleared.
            handled = !this.hasSavedState && hasIncomingImage();
            if (!handled && AppState.appIsJustLaunched && AppState.rateDialogPending) {
                AppState.rateDialogPending = false;
                AppRateUtils.showRateDialog(this);
            }
        }
        // Cleared and saved on every rebuild, so the launch-only steps run on the first build
        // only.
        AppState.appIsJustLaunched = false;
        AppState.save(this);
        // When a shared picture was handled, the pending project load and the mode reset are both
        // skipped.
        if (handled) {
            return true;
        }
        LayerParams layerParams = AppState.getParams();
        // When the params have type 2102 and a non-empty filePath, that file is loaded in the
        // background; an empty filePath skips the load.
        if (layerParams.getType() == 2102 && !layerParams.getString("filePath").equals("")) {
            loadProjectAsync(layerParams.getString("filePath"));
        }
        // The mode returns to 0 only on a fresh start; a recreation keeps its earlier mode.
        if (!this.hasSavedState) {
            AppState.setMode(0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle gets the home button first and returns true when it handled the tap.
        if (this.drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Syncs the toggle indicator with the drawer state once the activity has been created.
        this.drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, and the request code is the action code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dispatchAction(requestCode);
            return;
        }
        // Refused: code 3 shows the camera message, codes 1, 2 and 4 to 7 fall through to the
        // write-files message, and any other code shows nothing.
        switch (requestCode) {
            default: {
                return;
            }
            case 3: {
                showToast(getString(R.string.sorry_need_permission__camera));
                return;
            }
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
        }
        showToast(getString(R.string.sorry_need_permission__write_files));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingActionRequest > 0) {
            runActionWithPermission(pendingActionRequest);
            pendingActionRequest = 0;
        }
    }

    /**
     * Rebuilds the video rows from the videos remote config string, a JSON array of objects with
     * title and url; each row gets a VideoClickListener for its url. Any parse or layout error
     * stops the loop silently and keeps the rows added so far.
     */
    void populateVideos() {
        try {
            LinearLayout linearLayout = findViewById(R.id.llVideos);
            linearLayout.removeAllViews();
            String videos = RemoteConfig.getString("videos");
            JSONArray videoList = new JSONArray(videos);
            int n = 0;
            while (n < videoList.length()) {
                JSONObject video = videoList.getJSONObject(n);
                View view = ViewUtils.inflate(this, R.layout.videos_list_item);
                linearLayout.addView(view);
                ((TextView) view.findViewById(R.id.text)).setText(video.getString("title"));
                String url = video.getString("url");
                new VideoClickListener(this, view.findViewById(R.id.row), url);
                ++n;
            }
        } catch (Exception exception) {
            return;
        }
    }
}
