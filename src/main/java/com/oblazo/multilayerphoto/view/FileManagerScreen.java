package com.oblazo.multilayerphoto.view;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.ImageFiles;
import app.packs.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FileManagerScreen extends Screen {

    public static String PROJECT_EXTENSION = "multilayerphoto";
    String currentPath = "";
    /**
     * Case-insensitive substring filter applied to names in listDirectory; when it is empty every
     * entry is kept, and onCreateOptionsMenu resets it.
     */
    String filterText = "";
    String rootPath = "/";
    /**
     * Evaluated once when the screen object is built, so a later mode change does not alter it;
     * when true, listed files are limited to image extensions.
     */
    boolean imagesOnly =
            AppState.getMode() == 2100 ||
                    AppState.getMode() == 105 ||
                    AppState.getMode() == 1004;

    /**
     * For manufacturer "Maker" and model "Maker M1" this returns "Maker M1"; for model "M1" it
     * returns "Maker" and "M1" on two lines.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + "\n" + model;
        }
    }

    /**
     * Clears the "filePath" parameter that saveFile sets, then goes to FinishScreen in modes 2100
     * and 2101, to MainEditScreen in mode 105 and to MainActivity in any other mode.
     */
    @Override
    public void exitScreen() {
        AppState.getParams().putString("filePath", "");
        if (AppState.getMode() == 2101 || AppState.getMode() == 2100) {
            openScreen(FinishScreen.class);
        } else if (AppState.getMode() == 105) {
            openScreen(MainEditScreen.class);
        } else {
            openScreen(MainActivity.class);
        }
    }

    /**
     * Builds the list in this order: an optional parent entry, then the folder's entries sorted
     * case-insensitively and filtered by name, type and mode, then the shortened path in the
     * header.
     */
    final void listDirectory(String directoryName) {

        if (directoryName.startsWith("smb://")) {
            listSmbDirectory(directoryName);
            return;
        }

        rootPath = getDefaultDirectory();
        currentPath = directoryName;

        ArrayList<File> files = new ArrayList<>();
        // The parent entry is left out at rootPath and at "/". For example, listing
        // "/a/Pictures/Trips" with root "/a/Pictures" puts "/a/Pictures" first.
        if (!directoryName.equals(rootPath) && new File(directoryName).getParent() != null) {
            // The first entry is the parent folder, used to navigate up; "/" has none.
            files.add(new File(new File(directoryName).getParent()));
        }

        try {
            File dir = new File(directoryName);
            // File.list returns null when the path is not a readable folder, so Arrays.sort throws
            // and the empty catch leaves only the parent entry; an exception partway through keeps
            // the entries already added.
            String[] fileNames = dir.list();
            Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                // The filter "img" keeps both "IMG_01.jpg" and "old_img.png".
                if (filterText.equals("") || fileName.toUpperCase().contains(filterText.toUpperCase())) {
                    String ext = FileUtils.getExtension(fileName).toUpperCase();
                    File file = new File(dir, fileName);
                    // Folders always pass so that navigation still works; with imagesOnly set,
                    // other files need a PNG, JPG, JPEG or GIF extension.
                    if (!imagesOnly || file.isDirectory() || isImageFile(ext)) {
                        // Project modes keep only folders and files whose extension equals
                        // PROJECT_EXTENSION, ignoring case.
                        if (AppState.getMode() == 2101 || AppState.getMode() == 2102) {
                            if (file.isDirectory() || ext.equals(PROJECT_EXTENSION.toUpperCase())) {
                                files.add(file);
                            }
                        } else {
                            files.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        ListView lvList = findViewById(R.id.lvList);
        LocalFileListAdapter fileListAdapter = new LocalFileListAdapter(this, files);
        lvList.setAdapter(fileListAdapter);

        // Only the header is shortened, so "/storage/emulated/0/DCIM" shows as "/DCIM" while
        // currentPath keeps the full path.
        directoryName = directoryName.replace("storage/emulated/0/", "");
        TextView tvDirectoryName = findViewById(R.id.tvDirectoryName);
        tvDirectoryName.setText(directoryName);
    }

    private void listSmbDirectory(String path) {
        logUserAction("user_action", "click", "filemanager_getDirSmb", 1L);
        new FileListLoadTask(this, context, getString(R.string.processing), path);
    }

    /**
     * The extension is uppercased again, so callers may pass any case: "jpeg" and "GIF" give true,
     * and "webp" and "" give false.
     */
    public static boolean isImageFile(String extension) {
        extension = extension.toUpperCase();
        return extension.equals("PNG") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF");
    }

    void showAddDeviceDialog() {
        logUserAction("user_action", "click", "filemanager_add_device", 1L);
        new AddDeviceDialog(this, context, "", "", "");
    }

    /**
     * Modes 105, 1004 and 2100 get the pictures folder and modes 2101 and 2102 the projects
     * folder; any other mode keeps the current rootPath.
     */
    String getDefaultDirectory() {

        String dir = rootPath;
        switch (AppState.getMode()) {

            case 105:
            case 1004:
            case 2100:
                dir = ImageFiles.getPicturePath(AppState.picturesFolder);
                break;

            case 2101:
            case 2102:
                dir = FileUtils.getProjectsDir();
                break;
        }
        return dir;
    }

    void showFilterDialog() {
        new FilterListDialogCallback(this, context, getString(R.string.filter_files), getString(R.string.filter_files_desc), getString(R.string.ok), getString(R.string.cancel), filterText);
    }

    /**
     * AppState.lanDevicesJson maps device names to objects holding "user" and "password"; this
     * returns "" when the device or key is absent or the JSON cannot be parsed.
     */
    String getDeviceCredential(String deviceName, String key) {
        try {
            JSONObject jsdevices = new JSONObject(AppState.lanDevicesJson);
            if (jsdevices.has(deviceName)) {
                JSONObject jsdevice = jsdevices.getJSONObject(deviceName);
                return jsdevice.getString(key);
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    void saveFile() {
        if (AppState.getMode() == 2100) {
            EditText etFileName = findViewById(R.id.etFileName);
            String fileName = etFileName.getText().toString();
            String delimiter = currentPath.startsWith("smb://") ? "" : "/";
            String filePath = currentPath + delimiter + fileName + "." + AppState.fileFormat;
            if (!filePath.startsWith("smb://")) {
                // A local target is accepted if it already exists, which allows overwriting, or if
                // it is writable; otherwise a toast appears and the screen stays open. Network
                // targets are not checked.
                if (FileUtils.fileExists(filePath) || FileUtils.isWritable(filePath)) {
                } else {
                    showToast(getString(R.string.filename_is_invalid));
                    return;
                }
            }
            // Storing the folder lets onCreateOptionsMenu start from it on the next visit in modes
            // 105, 1004 and 2100.
            AppState.getParams().putString("filePath", filePath);
            AppState.lastPictureDir = currentPath;
            openScreen(FinishScreen.class);
        }
        // Same steps for a project, using PROJECT_EXTENSION and lastProjectDir, which modes 2101
        // and 2102 start from.
        if (AppState.getMode() == 2101) {
            EditText etFileName = findViewById(R.id.etFileName);
            String fileName = etFileName.getText().toString();
            String delimiter = currentPath.startsWith("smb://") ? "" : "/";
            String filePath = currentPath + delimiter + fileName + "." + PROJECT_EXTENSION;
            if (!filePath.startsWith("smb://")) {
                if (FileUtils.fileExists(filePath) || FileUtils.isWritable(filePath)) {
                } else {
                    showToast(getString(R.string.filename_is_invalid));
                    return;
                }
            }
            AppState.getParams().putString("filePath", filePath);
            AppState.lastProjectDir = currentPath;
            openScreen(FinishScreen.class);
        }
    }

    boolean isShareRoot(String path) {
        path = path.substring(path.indexOf("@") + 1);
        return path.indexOf("/") == path.lastIndexOf("/");
    }

    /**
     * Adds the device or replaces its entry while keeping the other devices; on any exception the
     * stack trace is printed and lanDevicesJson is not reassigned.
     */
    void saveCredentials(String deviceName, String user, String password) {
        try {
            JSONObject jsdevices = new JSONObject(AppState.lanDevicesJson);
            JSONObject jsdevice = new JSONObject();
            jsdevice.put("user", user);
            jsdevice.put("password", password);
            jsdevices.put(deviceName, jsdevice);
            AppState.lanDevicesJson = jsdevices.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showWorkgroup() {
        TextView tvWorkgroupName = findViewById(R.id.tvWorkgroupName);
        tvWorkgroupName.setText(AppState.workgroup);
        View ll = findViewById(R.id.llWorkgroup);
        new WorkgroupClickListener(this, ll);
    }

    /**
     * Removing the old rows first keeps repeated calls from duplicating devices; each row gets a
     * FileItemClickListener carrying its device name.
     */
    void loadDevices() {
        try {
            LinearLayout llDevices = findViewById(R.id.llDevices);
            llDevices.removeAllViews();

            JSONObject devices = new JSONObject(AppState.lanDevicesJson);

            // names() returns null when no devices are stored, so the resulting exception is
            // caught and the panel stays empty; unparsable JSON ends the same way.
            for (int i = 0; i < devices.names().length(); i++) {
                String deviceName = devices.names().getString(i);
                View view = ViewUtils.inflate(context, R.layout.lan_device__list_item);
                if (view == null) {
                    return;
                }
                llDevices.addView(view);
                TextView tvDeviceName = view.findViewById(R.id.tvDeviceName);
                tvDeviceName.setText(deviceName);
                new FileItemClickListener(this, view, deviceName);
            }

        } catch (Exception e) {

        }
    }

    void showWorkgroupDialog() {
        logUserAction("user_action", "click", "filemanager_show_workgroup", 1L);
        new WorkgroupInputDialog(this, context, getString(R.string.workgroup), "", getString(R.string.ok), getString(R.string.cancel), AppState.workgroup);
    }

    /**
     * Opens a LAN device using its stored credentials
     */
    void openDevice(String deviceName) {
        String user = getDeviceCredential(deviceName, "user");
        String password = getDeviceCredential(deviceName, "password");
        new SmbLoginCallback(this, context, deviceName, user, password, deviceName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("FileManagerScreen");

        setContentView(R.layout.screen_file_manager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Controls are wired and the first folder is listed here, not in onCreate; each call resets
     * filterText, so a recreated menu lists the folder unfiltered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        filterText = "";

        EditText etFileName = findViewById(R.id.etFileName);
        etFileName.addTextChangedListener(new OkButtonTextWatcher(this));
        etFileName.setOnEditorActionListener(new FileNameSubmitListener(this));

        // Filter item
        ImageView ivFilterList = findViewById(R.id.ivFilterList);
        new FileManagerFilterClick(this, ivFilterList);

        ((TextView) findViewById(R.id.tvDeviceAndroidName)).setText(getDeviceName());

        // "This android" item
        new FileManagerOpenClick(this, findViewById(R.id.llDeviceAndroid));

        loadDevices();
        showWorkgroup();

        ImageView ivAddDevice = findViewById(R.id.ivAddDevice);
        new FileManagerCreateClick(this, ivAddDevice);

        switch (AppState.getMode()) {
            case 105:
            case 1004:
                setTitle(getString(R.string.select_picture));
                findViewById(R.id.llInputFilename).setVisibility(View.GONE);
                String path1 = (AppState.lastPictureDir.equals("")) ? getDefaultDirectory() : AppState.lastPictureDir;
                listDirectory(path1);
                break;

            case 2100:
                setTitle(getString(R.string.save_as));

                ((TextView) findViewById(R.id.tvFileFormat)).setText("." + AppState.fileFormat);
                findViewById(R.id.tvFileFormat).setBackgroundColor(0xff606060); // gray

                // Only the picture save-as mode gets a format toggle on the extension label; mode
                // 2101 shows a fixed extension.
                new FormatToggleButton(this, findViewById(R.id.tvFileFormat));

                String path2 = (AppState.lastPictureDir.equals("")) ? getDefaultDirectory() : AppState.lastPictureDir;

                // A previously saved picture whose file still exists sets both the start folder
                // and the suggested base name; any exception while reading the parameters is
                // ignored and path2 is kept.
                try {
                    // If there is a saved file, load its filename and path
                    if (AppState.getParams().getBoolean("saved")) {
                        String savedFilename = AppState.getParams().getString("savedFilename");
                        File f = new File(savedFilename);
                        if (f.exists()) {
                            path2 = f.getParent();
                            etFileName.setText(FileUtils.removeExtension(f.getName()));
                        }
                    }
                } catch (Exception ignored) {
                }

                listDirectory(path2);
                break;

            case 2102:
                setTitle(getString(R.string.load_project));
                findViewById(R.id.llInputFilename).setVisibility(View.GONE);
                String path3 = AppState.lastProjectDir.equals("") ? getDefaultDirectory() : AppState.lastProjectDir;
                listDirectory(path3);
                break;

            case 2101:
                setTitle(getString(R.string.save_project_as));

                ((TextView) findViewById(R.id.tvFileFormat)).setText("." + PROJECT_EXTENSION);
                findViewById(R.id.tvFileFormat).setBackgroundColor(0x00000000); // color .multilayerphoto transparent

                String path4 = AppState.lastProjectDir.equals("") ? getDefaultDirectory() : AppState.lastProjectDir;

                try {
                    // If there is a saved file, load its filename and path
                    if (!AppState.getParams().getString("currentProjectFilename").equals("")) {
                        String filename = AppState.getParams().getString("currentProjectFilename");
                        File f = new File(filename);
                        if (f.exists()) {
                            path4 = f.getParent();
                            etFileName.setText(FileUtils.removeExtension(f.getName()));
                        }
                    }
                } catch (Exception ignored) {
                }

                listDirectory(path4);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            saveFile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
