package app.smb;

import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * A server, share, folder or file on the LAN, addressed by an smb:// URL that carries the
 * credentials ("smb://;user:password@host/share/dir/"). Names of servers, shares and folders end
 * with "/", and getParent/getPath keep the credentials.
 */
public class FileEntry {

	final SmbFile file;
	/**
	 * Taken while listing, off the UI thread, so a list row can ask without a network call.
	 */
	Boolean directory;

	public FileEntry(String url) throws MalformedURLException {
		file = new SmbFile(url);
	}

	/**
	 * An entry of a listing: whether it is a folder is asked now.
	 */
	public FileEntry(SmbFile file) throws SmbException {
		this.file = file;
		directory = file.isDirectory();
	}

	public String getName() {
		return file.getName();
	}

	public String getParent() {
		return file.getParent();
	}

	public String getPath() {
		return file.getPath();
	}

	public boolean isDirectory() throws SmbException {
		if (directory == null)
			directory = file.isDirectory();
		return directory;
	}

	public boolean exists() throws SmbException {
		return file.exists();
	}

	public void delete() throws SmbException {
		file.delete();
	}
}
