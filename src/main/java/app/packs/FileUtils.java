/*
 * Static file helpers: app folders under the external files directory, each created on first
 * request, plus copy, read, write, delete and file-name helpers. Many of the I/O methods catch
 * their exceptions and report failure through a false or empty return instead of throwing.
 * Thumbnail paths flatten an image's parent folder through ViewUtils.encodePath so that every
 * thumbnail sits directly in the one thumbs folder.
 */
package app.packs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import app.layers.AppState;

public abstract class FileUtils {

	/**
	 * Every folder getter goes through here, so the base folder exists before a subfolder is added
	 * to it.
	 */
	public static String getExternalDir() {
		String externalDir = AppState.getContext().getExternalFilesDir(null).toString();
		ensureDir(externalDir);
		return externalDir;
	}

	/**
	 * An existing outFile is truncated by FileOutputStream. Returns true once the transfer
	 * returns; any exception is printed and gives false.
	 */
	public static boolean copyFile(String inFile, String outFile) {
		try (FileChannel sourceChannel = new FileInputStream(inFile).getChannel();
			 FileChannel destinationChannel = new FileOutputStream(outFile).getChannel()) {
			sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
			sourceChannel.close();
			destinationChannel.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies in 1024-byte chunks into a stream the caller opened, and closes that stream too. The
	 * result is true only if at least one byte was written, so an empty source file gives false
	 * just as a failure does.
	 */
	public static boolean writeFileToStream(String filePath, OutputStream outStream) {
		boolean result = false;
		try (InputStream inputStream = new FileInputStream(filePath)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
				result = true;
			}
			inputStream.close();
			outStream.close();
		} catch (Exception ignored) {
		}
		return result;
	}

	public static boolean copyRawResource(Context context, int resourceId, String outFile) {
		return copyStreamToFile(context.getResources().openRawResource(resourceId), outFile);
	}

	/**
	 * Same chunked copy as writeFileToStream, but the input is listed in the try-with-resources,
	 * so it is closed as well; true again needs at least one byte written.
	 */
	public static boolean copyStreamToFile(InputStream input, String outFile) {
		boolean result = false;
		try (input; OutputStream outputStream = new FileOutputStream(outFile)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
				result = true;
			}
			input.close();
			outputStream.close();
		} catch (Exception ignored) {
		}
		return result;
	}

	public static void ensureDir(String filePath) {
		File fileObj = new File(filePath);
		if (!fileObj.exists())
			fileObj.mkdirs();
	}

	/**
	 * Deletes only the direct entries; File.delete fails on a non-empty subfolder, so nested
	 * content stays. A missing folder makes list return null, and the catch turns that into a
	 * no-op.
	 */
	public static void clearDir(String dirPath) {
		try {
			File directoryObj = new File(dirPath);
			String[] children = directoryObj.list();
			for (int i = 0; i < children.length; i++) {
				File fileObj = new File(directoryObj, children[i]);
				fileObj.delete();
			}
		} catch (Exception ignored) {
		}
	}

	public static void deleteFile(String filePath) {
		try {
			File fileObj = new File(filePath);
			fileObj.delete();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Emptying comes first because File.delete removes only an empty folder.
	 */
	public static void clearTempDir() {
		clearDir(getTempDir());
		deleteFile(getTempDir());
	}

	public static boolean fileExists(String filePath) {
		File fileObj = new File(filePath);
		return fileObj.exists();
	}

	/**
	 * The extension is the text after the last dot, e.g. "a/b.photo.png" gives "png". A path with
	 * no dot, or whose first dot is at index 0 such as ".png", gives an empty string.
	 */
	public static String getExtension(String filePath) {
		if (filePath.indexOf(".") <= 0) {
			return "";
		} else {
			return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		}
	}

	public static String getFontsDir() {
		String dirPath = FileUtils.getExternalDir() + "/fonts";
		FileUtils.ensureDir(dirPath);
		return dirPath;
	}

	/**
	 * For content URIs the name comes from the provider's DISPLAY_NAME column. If that is absent,
	 * or for other schemes, it falls back to the last path segment, e.g. "/x/y/pic.jpg" gives
	 * "pic.jpg"; null when neither exists.
	 */
	public static String getFileName(Uri uri) {
		String fileName = null;
		if (uri.getScheme().equals("content")) {
			try (Cursor cursor = AppState.getContext().getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (columnIndex != -1) {
						fileName = cursor.getString(columnIndex);
					}
				}
			}
		}
		if (fileName == null) {
			fileName = uri.getPath();
			if (fileName != null) {
				int lastSlash = fileName.lastIndexOf('/');
				if (lastSlash != -1) {
					fileName = fileName.substring(lastSlash + 1);
				}
			}
		}
		return fileName;
	}

	/**
	 * createNewFile returns false without throwing when the entry already exists, so an existing
	 * file or folder counts as writable; otherwise an empty file is created and removed again.
	 * Only an IOException gives false.
	 */
	public static boolean isWritable(String dirname) {
		File folder = new File(dirname);
		try {
			if (folder.createNewFile()) {
				folder.delete();
			}
			return true;
		} catch (IOException ignored) {
			return false;
		}
	}

	/**
	 * Reads line by line and ends every line with "\n", so the text gains a trailing newline and
	 * "\r\n" endings become "\n". Errors are printed and whatever was read so far is returned.
	 */
	public static String readRawResource(Context context, int resourceId) {
		String text = "";
		try {
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				text += line + "\n";
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Same line joining as readRawResource, for a file path; a missing file gives an empty string.
	 */
	public static String readFile(String filePath) {
		String text = "";
		try {
			InputStream inputStream = new FileInputStream(new File(filePath));
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				text += line + "\n";
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String getPacksDir() {
		String dirPath = FileUtils.getExternalDir() + "/packs";
		FileUtils.ensureDir(dirPath);
		return dirPath;
	}

	public static String getProjectsDir() {
		String dirPath = FileUtils.getExternalDir() + "/projects";
		FileUtils.ensureDir(dirPath);
		return dirPath;
	}

	/**
	 * Uses the same dot rule as getExtension: "b.photo.png" gives "b.photo", while ".png" or a
	 * dotless path comes back unchanged.
	 */
	public static String removeExtension(String filePath) {
		if (filePath.indexOf(".") <= 0) {
			return filePath;
		} else {
			return filePath.substring(0, filePath.lastIndexOf("."));
		}
	}

	/**
	 * FileWriter replaces any existing content; any exception gives false.
	 */
	public static boolean writeFile(String text, String filePath) {
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath));
			bufferedWriter.write(text);
			bufferedWriter.flush();
			bufferedWriter.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void saveThumbnail(String imagePath, Bitmap bitmap) {
		BitmapUtils.saveJpeg(bitmap, FileUtils.getThumbPath(imagePath), 90);
	}

	/**
	 * A missing file gives 0, as File.length does.
	 */
	public static long fileLength(String filePath) {
		File fileObj = new File(filePath);
		return fileObj.length();
	}

	public static String getTempDir() {
		String dirPath = FileUtils.getExternalDir() + "/temp";
		FileUtils.ensureDir(dirPath);
		return dirPath;
	}

	/**
	 * Builds the thumbs folder plus encodePath(parent) + "_" + name + ".jpghide", e.g.
	 * "/a/b/pic.png" gives encodePath("/a/b") + "_pic.png.jpghide".
	 */
	public static String getThumbPath(String filePath) {
		File fileObj = new File(filePath);
		String fileName = fileObj.getName();
		String parentPath = fileObj.getParent();
		return getThumbsDir() + "/" + ViewUtils.encodePath(parentPath) + "_" + fileName + ".jpghide";
	}

	public static String getThumbsDir() {
		String dirPath = FileUtils.getExternalDir() + "/thumbs";
		FileUtils.ensureDir(dirPath);
		return dirPath;
	}
}
