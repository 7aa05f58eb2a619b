/*
 * Base activity for the app's screens. onCreate registers this context with AppState, restores and
 * reloads state, points the error trace at a file in the external dir and applies the stored
 * orientation. State is saved again in onSaveInstanceState and before each openScreen. The back
 * key, action-bar home and onBackPressed all route to exitScreen, which subclasses can override.
 * The picker and camera launchers use request codes 1, 2, 4 and 7. onActivityResult passes only
 * RESULT_OK results to handleActivityResult, which maps each code to the crop screen, a project
 * load, a project save or the font picker.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

import java.io.InputStream;

import app.diagnostics.ErrorTrace;
import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.ImageFiles;
import app.packs.ViewUtils;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.OblaZoApplication;

public class Screen extends AppCompatActivity
{
    /**
     * context and screen both point at this activity, set in onCreate; helper tasks and dialogs
     * take them as owner and context.
     */
    public Context context;
    public Screen screen;

    /**
     * Set only by onCreateOptionsMenu, so inflateMenu must not run before the menu has been
     * created.
     */
    Menu menu;

    /**
     * True when the activity is being re-created from a saved bundle.
     */
    boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        restored = savedInstanceState != null;

        screen = this;
        context = this;

        // The state is loaded here only when AppState has no context yet, and loaded again after
        // restoreState in every case.
        if(AppState.getContext() == null)
            AppState.loadState(context);

        AppState.restoreState(context);

        AppState.loadState(context);

        ErrorTrace.setTraceFile(FileUtils.getExternalDir() + "/error_trace.txt");

        applyOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key-down of a back press exits, so holding the key does not finish
        // several screens. Back is always consumed; other keys go on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            if(event.getRepeatCount() == 0)
            {
                exitScreen();
            }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            exitScreen();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void logScreenView(String screenName)
    {
        ((OblaZoApplication) getApplication()).logScreenView(screenName);
    }

    public void logUserAction(String category, String action, String label, long value)
    {
        ((OblaZoApplication) getApplication()).logEvent(category, action, label, value);
    }

    public void showToast(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showLongToast(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void exitScreen()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        exitScreen();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AppState.resume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // App state is written to storage each time the system saves the instance, so it survives
        // the process being killed.
        AppState.saveState(context);
        logState("saveState");
    }

    public void logState(String message)
    {
    }

    public void openScreen(Class destScreen)
    {
        // Saving before finish lets the next screen's onCreate load current values.
        AppState.saveState(context);

        finish();
        startActivity(new Intent(screen, destScreen));
        // Replaces the default activity transition with the app's own in and out animations.
        overridePendingTransition(R.anim.screen_in, R.anim.screen_out);
    }

    /**
     * Copies the chosen content to a fixed file under the external dir and loads it as a project.
     * The cast requires this screen to be a MainActivity. Any exception ends the load with the
     * error message.
     */
    void loadPickedProject(Intent imageReturnedIntent)
    {
        try
        {
            final Uri imageUri = imageReturnedIntent.getData();

            // A picked project always lands at this one path, overwriting the previous copy.
            String sourcePath = FileUtils.getExternalDir() + "/multilayerphoto_file";

            InputStream inputStream = getContentResolver().openInputStream(imageUri);

            FileUtils.copyStreamToFile(inputStream, sourcePath);

            ((MainActivity) screen).loadProjectAsync(sourcePath);
        }
        catch (Exception e)
        {
            showToast(getString(R.string.generic_error));
        }
    }

    void openPictureCrop(Intent imageReturnedIntent)
    {
        try
        {
            final Uri imageUri = imageReturnedIntent.getData();

            // The picked picture is copied into the temp dir before the crop screen is given its
            // path.
            String sourcePath = FileUtils.getTempDir() + "/temp_picture";

            InputStream inputStream = getContentResolver().openInputStream(imageUri);

            FileUtils.copyStreamToFile(inputStream, sourcePath);

            PictureLoadRotateCropSaveScreen.setSourcePath(sourcePath);

            openScreen(PictureLoadRotateCropSaveScreen.class);
        }
        catch (Exception e)
        {
            showToast(getString(R.string.could_not_load_picture));
        }
    }

    void copyProjectToPickedUri(Intent data)
    {
        Uri uri = data.getData();

        // The project file at this fixed path is what SaveFileTask copies out to the picked URI.
        String filePath = FileUtils.getExternalDir() + "/multilayerphoto_file";

        new SaveFileTask(this, context, getString(R.string.processing), filePath, uri);
    }

    void openCameraPicture(Intent data)
    {
        // The camera picture is opened from a fixed temp_picture path in the external dir.
        String filePath = FileUtils.getExternalDir() + "/temp_picture";

        new OpenPictureTask(this, context, getString(R.string.processing), filePath);
    }

    public void inflateMenu(int xmlID)
    {
        // Clearing group 0 first makes repeated calls replace the earlier inflated items instead
        // of adding to them.
        menu.removeGroup(0);

        getMenuInflater().inflate(xmlID, menu);

        // API 28 and later enable group dividers on Menu directly; older versions go through
        // MenuCompat.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            menu.setGroupDividerEnabled(true);
        else
            MenuCompat.setGroupDividerEnabled(menu, true);
    }

    public void applyOrientation()
    {
        setRequestedOrientation(
                AppState.portrait ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        logState("Portrait orientation: " + AppState.portrait);
    }

    public void pickFromFreePicSearch()
    {
        // If the search app is not installed, it opens the app's store page and returns without
        // picking.
        if(!ViewUtils.isAppInstalled("com.oblazo.freepicsearch"))
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.oblazo.freepicsearch")));

            return;
        }

        Intent picFromSearch = new Intent(Intent.ACTION_GET_CONTENT);

        picFromSearch.setPackage("com.oblazo.freepicsearch");

        picFromSearch.setType("image/*");

        picFromSearch.putExtra("ad_free", AppState.isPremium);

        // The result comes back with code 4 and is handled like a gallery pick.
        startActivityForResult(picFromSearch, 4);
    }

    public void pickDocument()
    {
        Intent intent;

        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        // Code 7 routes the opened document to loadPickedProject.
        startActivityForResult(intent, 7);
    }

    public void pickImage()
    {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        // Code 1 sends the chosen image to openPictureCrop.
        startActivityForResult(gallery, 1);
    }

    public void launchCamera()
    {
        // Request code 2 routes the camera result to openCameraPicture.
        AppState.cameraOutput = ImageFiles.launchCamera(this, 2, AppState.cameraFilePath);
    }

    void handleActivityResult(int requestCode, Intent imageReturnedIntent)
    {
        // Codes 1 and 4 both go to the crop screen; any code not listed does nothing.
        switch (requestCode)
        {
            case 1:
                openPictureCrop(imageReturnedIntent);
                break;
            case 2:
                openCameraPicture(imageReturnedIntent);
                break;
            case 4:
                openPictureCrop(imageReturnedIntent);
                break;
            // Code 5 reopens the font picker on the current activity when it is a MainEditScreen;
            // a failed cast or any other exception is swallowed.
            case 5:
            {
                try
                {
                    ((MainEditScreen) AppState.getActivity()).openFontPicker();
                }
                catch(Exception e)
                {

                }
                break;
            }
            case 6:
                copyProjectToPickedUri(imageReturnedIntent);
                break;
            case 7:
                loadPickedProject(imageReturnedIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Cancelled or failed picks never reach handleActivityResult.
        if (resultCode != RESULT_OK)
            return;

        handleActivityResult(requestCode, imageReturnedIntent);
    }
}
