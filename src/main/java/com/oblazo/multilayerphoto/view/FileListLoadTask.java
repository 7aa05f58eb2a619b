/*
 * Lists a directory on a background worker, then fills the file manager's list view and directory
 * caption when the work finishes. runInBackground stores the listing in files, sorted by name
 * without regard to case, and returns 1; it returns 0 if listing or sorting throws. onFinished
 * reads both that code and the files field, so it relies on running after runInBackground. The
 * rows are a parent-folder entry, left out at a share root, followed by each entry that passes the
 * screen's name filter, its images-only flag and the project-only modes.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.layers.AppState;
import app.packs.BackgroundWorker;
import app.packs.FileUtils;
import app.smb.FileEntry;
import app.storage.FileListing;

class FileListLoadTask extends BackgroundWorker
{
	final FileManagerScreen screen;
	final String path;
	List files = null;
	FileListLoadTask(FileManagerScreen _screen,Context bgContext,String caption,String _path)
	{
		super(bgContext,caption);
		screen = _screen;
		path = _path;
	}
	public Integer runInBackground() 
	{
		try 
		{
			files = FileListing.list(null, path);
			Collections.sort(files, new NameComparator(this));
		} catch (Exception e) {return 0;}
		return 1; // success
	}	
	@Override
	public void onFinished(Integer resultCode)
	{
		// on failure fall back to the default folder or report the error
		if (resultCode == 0)
		{
			// An empty currentPath means no folder has been shown yet, so the default directory is
			// listed instead of showing an error.
			if (screen.currentPath.equals("")){screen.listDirectory(screen.getDefaultDirectory());}
			else {screen.showToast(screen.getString(R.string.generic_error));}
			return;
		}
		// currentPath changes only on success, so a failed listing leaves the previously shown
		// folder current.
		screen.currentPath = path;
		if(files == null) {files=new ArrayList();}
		ArrayList rows = new ArrayList();
		try 
		{
			if (!screen.isShareRoot(path))
			{
				FileEntry parent = new FileEntry(path);
				parent = new FileEntry(parent.getParent());
				rows.add(parent);
			}
			for  (Object o : files)
			{
				FileEntry f = (FileEntry)o;
				String name = f.getName();
				// The filter matches anywhere in the name, ignoring case; an empty filter keeps
				// every entry.
				if (!screen.filterText.equals("") &&
						!name.toUpperCase().contains(screen.filterText.toUpperCase())
					){continue;}
				
				String ext = FileUtils.getExtension(name).toUpperCase();
				if ((screen.imagesOnly && !f.isDirectory() && !FileManagerScreen.isImageFile(ext)))
					{continue;}
				// In modes 2101 and 2102, only directories and files with the project extension
				// are kept.
				if (
						(AppState.getMode() == 2101 ||
						 AppState.getMode() == 2102)
						&& 
						(!f.isDirectory() && 
						 !ext.equals(FileManagerScreen.PROJECT_EXTENSION.toUpperCase()))	
					) {continue;} //always add directories!
				
				rows.add(f);
			}			
		} catch (Exception e) {}
		FileListAdapter adapter = new FileListAdapter(screen,rows);
		((ListView)screen.findViewById(R.id.lvList)).setAdapter(adapter);
		String dirName = path;
		// Example: the path "x@Photos@" gives pos 1, then "Photos@", and finally "Photos"; a path
		// with no "@" gives pos -1, so only its last character is dropped.
		int pos = dirName.indexOf("@");
		dirName = dirName.substring(pos+1); // drop the prefix or contained top path
		dirName = dirName.substring(0,dirName.length()-1); // drop trailing @ symbol
		((TextView)screen.findViewById(R.id.tvDirectoryName)).setText(dirName);
	}	
}
