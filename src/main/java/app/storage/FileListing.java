package app.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.packs.FileUtils;
import app.smb.FileEntry;
import jcifs.smb.SmbFile;

/**
 * Network calls on LAN (smb://) locations. They block, so callers run them in background tasks.
 */
public abstract class FileListing {

	/**
	 * The children of an smb:// folder, share, server or workgroup as FileEntry items. The
	 * credentials come from the URL, so auth is unused and may be null.
	 */
	public static List list(Object auth, String url) throws IOException {
		List entries = new ArrayList();
		for (SmbFile f : new SmbFile(url).listFiles())
			entries.add(new FileEntry(f));
		return entries;
	}

	/**
	 * The servers of a workgroup; each name ends with "/".
	 */
	public static String[] listServers(String workgroup) throws IOException {
		SmbFile[] hosts = new SmbFile("smb://" + workgroup + "/").listFiles();
		String[] names = new String[hosts.length];
		for (int i = 0; i < hosts.length; i++)
			names[i] = hosts[i].getName();
		return names;
	}

	/**
	 * Uploads a local file to an smb:// URL.
	 */
	public static boolean copyTo(String localSrc, String smbDestUrl) throws IOException {
		return FileUtils.writeFileToStream(localSrc, new SmbFile(smbDestUrl).getOutputStream());
	}

	/**
	 * Downloads an smb:// file to a local path.
	 */
	public static boolean copyToLocal(String localDest, FileEntry smbSrc) throws IOException {
		InputStream in = new SmbFile(smbSrc.getPath()).getInputStream();
		return FileUtils.copyStreamToFile(in, localDest);
	}
}
