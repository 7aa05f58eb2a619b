/*
 * Backs the file manager list. getView builds one row per File with a name, an icon chosen by kind
 * (folder, image preview or project thumbnail) and a delete icon for removable folders, and
 * creates click listeners for the row. openItem turns a row into an action: folders are listed
 * through FileManagerScreen.listDirectory, and files are handled by the current AppState mode. The
 * screen's currentPath and rootPath decide whether row 0 stands for the parent folder.
 */
package com.oblazo.multilayerphoto.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows for the file manager list. files holds File objects and is cast on every access.
 */
class LocalFileListAdapter extends ArrayAdapter{

    /**
     * Owning screen, used for its context, view lookups, current and root paths, menu and
     * navigation.
     */
    final FileManagerScreen screen;

    /**
     * The same list object handed to ArrayAdapter, so the row count and the items read here come
     * from one list.
     */
    ArrayList files;

    public LocalFileListAdapter (FileManagerScreen screen, ArrayList files) {
        // The resource id -1 is never used for rows, because getView is overridden and inflates
        // its own layout.
        super (screen.context, -1, files);
        this.screen = screen;
        this.files = files;
    }

    /**
     * Folders are opened. A file's effect depends on the mode, and in any mode not listed below a
     * file tap does nothing.
     */
    void openItem (int position) {

        // position must lie inside files, and the cast assumes every element is a File.
        File file = (File) files.get (position);


        if (file.isDirectory()) {

            screen.listDirectory(file.getAbsolutePath ());

        } else {

            // These modes only fill the name field and switch to the OK menu; nothing is saved
            // until OK is tapped.
            if (AppState.getMode() == 2100 || AppState.getMode() == 2101) {

                // populate the fileName control - user must hit OK to save

                String name1 = FileUtils.removeExtension (file.getName());

                // The field gets the base name only; for "photo.jpg" that is "photo".
                EditText etFileName = ((EditText) screen.findViewById (R.id.etFileName));

                etFileName.setText (name1);

                screen.inflateMenu (R.menu.menu_ok_only);

            } else if (AppState.getMode() == 2102) {

                // store the file path in the settings map (accessed by the previous screen)
                AppState.getParams().putString("filePath", file.getAbsolutePath());

                // Remembers the current folder in AppState.lastProjectDir.
                AppState.lastProjectDir = screen.currentPath;
                // MainActivity opens only after filePath and lastProjectDir are stored, so both
                // are in place when it starts.
                screen.openScreen (MainActivity.class);

            } else if (AppState.getMode() == 1004 || AppState.getMode() == 105) {

                // The source path must be set before the screen opens.
                PictureLoadRotateCropSaveScreen.setSourcePath(file.getAbsolutePath());

                // Kept in lastPictureDir, apart from lastProjectDir, so picture and project
                // folders are tracked separately.
                AppState.lastPictureDir = screen.currentPath;

                // fire the screen
                screen.openScreen(PictureLoadRotateCropSaveScreen.class);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated through the activity held in AppState, not through the adapter's
        // context.
        LayoutInflater inflater = AppState.getActivity().getLayoutInflater();
        // A new row is inflated on every call, so listeners are attached anew each time.
        View rowView = inflater.inflate(R.layout.screen_file_manager__list_item, parent, false);

        // get the views
        TextView tvFileName = rowView.findViewById(R.id.tvFileName);
        ImageView ivFileIcon = rowView.findViewById(R.id.ivFileIcon);
        ImageView ivDeleteIcon = rowView.findViewById(R.id.ivDeleteIcon);

        File file = (File) files.get(position);

        // When not at the root, position 0 must be the parent folder; it is shown as "<--" on a
        // darker row. "/" has no parent folder.
        if (position == 0 && !screen.currentPath.equals(screen.rootPath) && new File(screen.currentPath).getParent() != null) {
            // Example: with rootPath "/sdcard" and currentPath "/sdcard/Pictures", row 0 reads
            // "<--"; at "/sdcard" itself row 0 shows its own name.
            rowView.setBackgroundColor(0xFF181818);
            tvFileName.setText("<--");
        } else {
            rowView.setBackgroundColor(0xFF202020);
            tvFileName.setText(file.getName());
        }

        // Folders always get the folder icon. Files go on to the extension checks, and any other
        // type keeps whatever icon the row layout defines.
        if (file.isDirectory()) {
            ivFileIcon.setImageResource(R.drawable.folder_yellow);

            // Only a folder File.delete can remove gets the delete icon: an empty one (or one
            // whose listing returns null, such as an unreadable one).
            ViewUtils.setVisible (ivDeleteIcon, (file.list() == null || file.list().length == 0));

        } else {

            // The extension is uppercased so matching ignores case, which is why "MULTILAYERPHOTO"
            // is compared in capitals.
            String ext = FileUtils.getExtension(file.getName()).toUpperCase();

            // isImageFile gets the uppercased extension, e.g. "JPG" for "a.jpg".
            if (FileManagerScreen.isImageFile(ext)) {

                // Image previews are decoded to fit inside 192x192.
                Picasso.with(AppState.getContext()).load(file).resize (192, 192).centerInside().into(ivFileIcon);

            } else if (ext.equals("MULTILAYERPHOTO")) {

                // show a default icon
                ivFileIcon.setImageResource(R.drawable.multilayer_file_icon);

                // get the path to the thumb
                String thumbPath = FileUtils.getThumbPath(file.getAbsolutePath());
                // Without a thumb file the default icon stays. Memory caching is skipped both
                // ways, so a rewritten thumb at the same path is read fresh.
                if (FileUtils.fileExists (thumbPath)) {

                    File thumbnailFile = new File(thumbPath);
                    Picasso.with(AppState.getContext())
                            .load(thumbnailFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .resize(128, 128).centerInside().into(ivFileIcon);
                }
            }
        }

        // when one of the icons is clicked or if the row is clicked:
        new ItemIconClickListener (this, ivFileIcon, position);
        // Each row gets its own listener objects, built with this adapter and the row position;
        // the delete listener gets the File instead.
        new ItemClickListener (this, tvFileName, position);
        new DeleteFileClickListener (this, ivDeleteIcon, file);

        return rowView;
    }
}
