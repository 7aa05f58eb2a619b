/*
 * Turns a list of file entries into rows for the file manager screen and decides what a tap on a
 * row does. Below a share root, the entry at position 0 is the way back to the parent: it is drawn
 * as an arrow, has no delete icon and, like a directory, is opened by listing its path. Opening a
 * file depends on the app's current mode, which either fills the file name field, opens a project
 * in the main activity, or passes the picture to the crop screen.
 */
package com.oblazo.multilayerphoto.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.ViewUtils;
import app.smb.FileEntry;

import java.util.ArrayList;

class FileListAdapter extends ArrayAdapter {

    final FileManagerScreen screen;
    ArrayList items;

    public FileListAdapter(FileManagerScreen screen, ArrayList items) {
        // The resource id of -1 is never used for inflation, because getView inflates every row
        // itself.
        super(screen.context, -1, items);
        this.screen = screen;
        this.items = items;
    }

    /**
     * pos must be a valid index into items, since get throws otherwise.
     */
    void openItem(int pos) {
        FileEntry itemEntry = (FileEntry) items.get(pos);
        boolean goBack = false;
        if (pos == 0 && !screen.isShareRoot(screen.currentPath)) {
            goBack = true;
        }
        boolean isDir = false;
        // An exception from the directory check makes the entry count as a file, so a tap takes
        // the file branch.
        try {
            isDir = itemEntry.isDirectory();
        } catch (Exception ex) {
            /* Treat as not a directory */
        }

        if (goBack || isDir) {
            screen.listDirectory(itemEntry.getPath());
        } else {
            // In modes 2100 and 2101 the file name without its extension goes into the name field
            // and the menu switches to OK only; a mode not listed here leaves a file tap with no
            // effect.
            if (AppState.getMode() == 2100 || AppState.getMode() == 2101) {
                EditText etFileName = (EditText) screen.findViewById(R.id.etFileName);
                String name = FileUtils.removeExtension(itemEntry.getName());
                etFileName.setText(name);
                screen.inflateMenu(R.menu.menu_ok_only);
            } else if (AppState.getMode() == 2102) {
                AppState.getParams().putString("filePath", itemEntry.getPath());
                // The folder shown now is saved as lastProjectDir, along with the file path in the
                // shared params, before MainActivity opens.
                AppState.lastProjectDir = screen.currentPath;
                screen.openScreen(MainActivity.class);
            } else if (AppState.getMode() == 1004 || AppState.getMode() == 105) {
                PictureLoadRotateCropSaveScreen.setSourcePath(itemEntry.getPath());
                screen.openScreen(PictureLoadRotateCropSaveScreen.class);
            }
        }
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        FileItemViewHolder holder;
        // A new row is inflated and its child views cached in a holder only when no old view is
        // passed in; otherwise the holder stored as the view's tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = AppState.getActivity().getLayoutInflater();
            convertView = inflater.inflate(R.layout.screen_file_manager__list_item, null);
            holder = new FileItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvFileName);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDeleteIcon);
            convertView.setTag(holder);
        } else {
            holder = (FileItemViewHolder) convertView.getTag();
        }

        FileEntry itemEntry = (FileEntry) items.get(pos);
        boolean goBack = false;
        if (pos == 0 && !screen.isShareRoot(screen.currentPath)) {
            goBack = true;
        }

        boolean isDir = false;
        try {
            isDir = itemEntry.isDirectory();
        } catch (Exception ex) {
            /* Treat as not a directory */
        }

        if (goBack) {
            convertView.setBackgroundColor(0xFF181818);
            holder.title.setText("<--");
        } else {
            convertView.setBackgroundColor(0xFF202020);
            String name = itemEntry.getName();
            if (isDir) {
                // Drops the last character of a directory name for display, e.g. photos/ shows as
                // photos.
                name = name.substring(0, name.length() - 1);
            }
            holder.title.setText(name);
        }

        if (!isDir && !goBack) {
            ViewUtils.setVisible(holder.deleteIcon, true);
            String filePath = itemEntry.getName();
            String ext = FileUtils.getExtension(filePath);
            // Upper-casing makes the extension check ignore case, so shot.jpg and shot.JPG get the
            // same icon; files with the MULTILAYERPHOTO extension get the project icon.
            ext = ext.toUpperCase();
            if (FileManagerScreen.isImageFile(ext)) {
                holder.icon.setImageResource(R.drawable.file);
            } else {
                if (ext.equals("MULTILAYERPHOTO")) {
                    holder.icon.setImageResource(R.drawable.multilayer_file_icon);
                }
            }
        } else {
            holder.icon.setImageResource(R.drawable.folder_yellow);
            ViewUtils.setVisible(holder.deleteIcon, false);
        }

        // Listeners are created on every bind with the current pos and itemEntry, so a recycled
        // view's handlers refer to the row now shown.
        new FileIconClickListener(this, holder.icon, pos);
        new FileTitleClickListener(this, holder.title, pos);
        new DeleteItemClickListener(this, holder.deleteIcon, itemEntry);
        return convertView;
    }
}
