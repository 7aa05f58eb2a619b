/*
 * Comparator that the file-list loader uses to sort a directory listing by entry name.
 */
package com.oblazo.multilayerphoto.view;

import java.util.Comparator;

import app.smb.FileEntry;

/**
 * Compares file entries by name, ignoring case.
 */
class NameComparator implements Comparator 
{
	final FileListLoadTask owner;
	NameComparator(FileListLoadTask _owner){owner = _owner;}
	
	@Override
	public int compare(Object first, Object second) 
	{
		return compareByName((FileEntry)first, (FileEntry)second);
	}
	public int compareByName(FileEntry file, FileEntry second)
	{
		// Both names are upper-cased before compareTo, so "apple" sorts before "Banana".
		return file.getName().toUpperCase().compareTo(second.getName().toUpperCase());
	}
}
