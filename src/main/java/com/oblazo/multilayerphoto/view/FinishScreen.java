/*
 * Shows the document's layers flattened into one image and offers saving, saving under a chosen
 * name, sharing and saving a project. Exit asks for confirmation while the "saved" parameter is
 * false. State is shared with other screens through AppState: the "saved" and "savedFilename"
 * parameters, the mode set before FileManagerScreen opens, and the document layers. Writes and
 * checks run in background tasks, and the share and project flows go through system activities
 * with request codes 3 and 6.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers.LayerOps;
import app.layers2.Layer;
import app.packs.BitmapUtils;
import app.packs.FileUtils;
import app.packs.ImageFiles;
import app.packs.JsonWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FinishScreen extends Screen {

    /**
     * Holds the last image built by refreshImage, watermark included; sharePicture saves it when
     * there is no local saved file.
     */
    Bitmap bitmap;
    public SuperImageViewML imageView;

    /**
     * Asks for confirmation only while the picture is unsaved; otherwise exits at once.
     */
    void onExitRequested() {
        if (!AppState.getParams().getBoolean("saved")) {
            new FinishConfirmDialog(this, context, R.layout.dialog, getString(R.string.exit), getString(R.string.exit_without_saving), getString(R.string.yes), getString(R.string.no));
        } else {
            exitApp();
        }
    }

    /**
     * Saving state after the reset stores the emptied project, and the temp folder is cleared
     * before the activity finishes.
     */
    void exitApp() {
        AppState.resetProject();
        AppState.saveState(this);
        FileUtils.clearTempDir();
        finish();
    }

    /**
     * Flattens the document through LayerOps and, for non-premium users with the watermark
     * enabled, draws the stamp onto that bitmap before the view fits it, so temp copies made for
     * sharing carry it too.
     */
    public void refreshImage() {
        bitmap = LayerOps.flatten();

        if (!AppState.isPremium && AppState.watermarkEnabled) {
            BitmapUtils.drawWatermark(bitmap, context, R.drawable.stamp);
        }

        imageView.cachedBitmap = bitmap;
        imageView.fitImage();
    }

    /**
     * Shares the saved picture, or a temporary copy of the current one
     */
    void sharePicture() {

        String filename = AppState.getParams().getString("savedFilename");
        // With no saved file, or one on a network share, the current bitmap is first written as a
        // temp PNG and used as the copy source.
        if (filename.equals("") || filename.startsWith("smb:")) {
            filename = FileUtils.getTempDir() + "/" + "picture.png";
            BitmapUtils.savePng(bitmap, filename);
        }

        // The copy always goes to "image.png" in the external cache, replacing the previous one;
        // the authority string must match the FileProvider authority declared in the manifest.
        File imagePath = new File(AppState.getContext().getExternalCacheDir().getPath(), "image.png");
        FileUtils.copyFile(filename, imagePath.getAbsolutePath());

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppState.shareText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppState.getContext(), "com.oblazo.multilayerphoto.fileprovider", imagePath));
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_via)), 3);
    }

    /**
     * Saves current container in the specified path
     *
     * @param filePath Destination image path
     */
    void saveImage(String filePath) {
        JsonWrapper js = AppState.getParams();

        // Without a path: if already saved, only notify,
        // otherwise save under an automatic filename
        if (filePath.equals("") && js.getBoolean("saved")) {
            showToast(getString(R.string.already_saved));
        } else {
            if (filePath.equals("")) {
                // The automatic name is "IMG_" + yyyyMMdd_HHmmss + "_e." + the save format, in the
                // picture folder.
                String tag = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String newPath = ImageFiles.getPicturePath(AppState.picturesFolder) + "/IMG_" + tag + "_e." + AppState.fileFormat;
                saveImageFile(newPath);
            } else {
                // An explicit path is first checked by CheckImageExistsTask instead of being
                // written directly.
                new CheckImageExistsTask(this, context, getString(R.string.processing), filePath);
            }
        }
    }

    /**
     * Mode 2100 makes FileManagerScreen offer a picture save-as; its saveFile comes back here with
     * the path in "filePath".
     */
    void saveAs() {
        AppState.setMode(2100);
        openScreen(FileManagerScreen.class);
    }

    /**
     * Projects are saved through the system document picker rather than through FileManagerScreen.
     */
    void saveProject() {
        pickProjectFile();
    }

    void exportImage(String path) {
        new CheckExistsTask(this, context, getString(R.string.processing), path);
    }

    void exportProject(String filePath) {
        new SaveThumbnailTask(this, context, getString(R.string.processing), filePath);
    }

    /**
     * The current layer's dpi is passed along with the path to SaveImageTask.
     */
    void saveImageFile(String filePath) {
        Layer layer = AppState.document.getCurrentLayer();
        final double dpi = layer.dpi;
        new SaveImageTask(this, context, getString(R.string.processing), filePath, dpi);
    }

    /**
     * Asks the system to create a new document with the suggested name "project.multilayerphoto";
     * the result arrives with request code 6.
     */
    public void pickProjectFile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "project.multilayerphoto");
        startActivityForResult(intent, 6);
    }

    /**
     * Drops the view's cached bitmap before going back to the editor.
     */
    @Override
    public void exitScreen() {
        imageView.cachedBitmap = null;
        openScreen(MainEditScreen.class);
    }

    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.llBuyPremium:
                logUserAction("user_action", "click", "llBuyPremium_fromFinishScreen", 1L);
                AppState.buyPremium();
                break;
            case R.id.mItemSave:
                logUserAction("user_action", "click", "save_final_pic", 1L);
                // An empty path makes saveImage pick an automatic name, or just report that the
                // picture is already saved.
                saveImage("");
                break;
            case R.id.mItemSaveAs:
                logUserAction("user_action", "click", "save_final_pic_as", 1L);
                saveAs();
                break;
            case R.id.mItemShare:
                logUserAction("user_action", "click", "share_final_pic", 1L);
                sharePicture();
                break;
            case R.id.mItemSaveProject:
                logUserAction("user_action", "click", "save_project", 1L);
                saveProject();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("FinishScreen");

        setContentView(R.layout.screen_finish);

        // Opcion de comprar
        if (!AppState.isPromotionActive()) {
            // The promotion image is hidden unless a promotion is running, and the buy row is
            // hidden for premium users; the animation plays only when both are visible.
            findViewById(R.id.ivPrecioPromocion).setVisibility(View.GONE);
        }
        if (AppState.isPremium) {
            findViewById(R.id.llBuyPremium).setVisibility(View.GONE);
        }

        // animar "NEW! de oferta; y si aun no ha comprado la licencia completa
        if (!(AppState.isPremium) && AppState.isPromotionActive()) {
            ImageView ackImageView = findViewById(R.id.ivPrecioPromocion);
            Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
            ackImageView.startAnimation(hyperspaceJump);
        }

        imageView = findViewById(R.id.sivPhotoView);
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppState.prepareFinishScreen();
        AppState.finishScreenShown = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        inflateMenu(R.menu.menu_finish);
        new FinishActionTask(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Restart drops the cached bitmap and opens MainActivity without the unsaved-changes
        // prompt that exit uses.
        if (id == R.id.action_restart) {
            imageView.cachedBitmap = null;
            openScreen(MainActivity.class);
            return true;
        }
        if (id == R.id.action_exit) {
            onExitRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
