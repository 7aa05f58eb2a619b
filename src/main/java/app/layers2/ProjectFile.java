/*
 * Moves a project between the live temp-folder state and a single zip. load unpacks into the temp
 * folder, checks the document on a scratch LayerDocument, and only then parses it into
 * AppState.document. save stages the files in an external project_out folder, zips them and checks
 * the result by reopening the zip. isComplete checks the layer files for both directions, either
 * on disk or among the zip entries.
 */
package app.layers2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.ZipUtils;

/**
 * Project file codec. A project file is a zip holding document.json (LayerDocument.toJson) and one
 * PNG named layer<id> per bitmap layer, the same files the temp dir keeps while editing. Text,
 * shape and SVG layers live in the JSON alone. History is not saved: a loaded project starts anew.
 */
public abstract class ProjectFile {
	
	static final String DOCUMENT_ENTRY = "document.json";
	
	/**
	 * Imports the project at path: its PNGs go to the temp dir and its document replaces the
	 * content of AppState.document. The document stays as it was when the file has no background
	 * layer or lacks the PNG of a bitmap layer.
	 */
	public static boolean load (String path) {
		try {
			ZipUtils.unzip(new File(path), new File(FileUtils.getTempDir()));
			String docPath = FileUtils.getTempDir() + "/" + DOCUMENT_ENTRY;
			String json = FileUtils.readFile(docPath);
			// Once read, the JSON is removed from the temp folder, so only the layer PNGs stay
			// there.
			FileUtils.deleteFile(docPath);
			LayerDocument doc = new LayerDocument();
			// Parsed into a scratch document first, so a failed check leaves AppState.document
			// untouched.
			doc.fromJson(json);
			if (!isComplete(doc, null)) {
				return false;
			}
			// The same JSON is parsed a second time into the live document, which keeps the object
			// that other code refers to.
			AppState.document.fromJson(json);
			// History indexes of the saving session name no file here, so every layer falls back
			// to the _bak copy that HistoryManager.initialize makes.
			for (Layer layer : AppState.document.getLayers()) {
				layer.lastBmpChangeHistoryIdx = -1;
			}
			return true;
		} catch (Exception e) {
		}
		// Any exception, such as an unreadable zip or a missing document.json, ends here as false.
		return false;
	}
	
	/**
	 * Writes the current project to path, then reads the file back: true when it holds the same
	 * document JSON and a PNG for every bitmap layer.
	 */
	public static boolean save (String path) {
		String outDir = FileUtils.getExternalDir() + "/project_out";
		try {
			// The folder is cleared both before and after, so files from an earlier save never end
			// up in this zip.
			FileUtils.clearDir(outDir);
			FileUtils.ensureDir(outDir);
			LayerDocument doc = AppState.document;
			String json = doc.toJson();
			boolean written = FileUtils.writeFile(json, outDir + "/" + DOCUMENT_ENTRY);
			for (Layer layer : doc.getLayers()) {
				if (layer.type == 1) {
					// With &= the loop goes on after a failed copy, so every layer is tried, but
					// one failure is enough to return false before zipping.
					written &= FileUtils.copyFile(layer.getFilePath(), outDir + "/layer" + layer.layerId);
				}
			}
			if (!written) {
				return false;
			}
			ZipUtils.zip(new File(outDir), new File(path));
			ZipFile zip = new ZipFile(path);
			// Compares the exact JSON string that was written, so a truncated or altered document
			// entry fails.
			boolean valid = json.equals(readEntry(zip, DOCUMENT_ENTRY)) && isComplete(doc, zip);
			zip.close();
			return valid;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every way out, including the early false and exceptions.
			FileUtils.clearDir(outDir);
		}
	}
	
	/**
	 * With zip null the PNGs are looked for in the temp dir, otherwise among the zip entries.
	 */
	private static boolean isComplete (LayerDocument doc, ZipFile zip) {
		if (doc.getBackgroundLayer() == null) {
			return false;
		}
		for (Layer layer : doc.getLayers()) {
			// Layers of other types are skipped. In the zip, a layer's entry name is "layer" plus
			// its id; for example, id 7 gives layer7.
			if (layer.type == 1 && (zip == null ? !FileUtils.fileExists(layer.getFilePath()) : zip.getEntry("layer" + layer.layerId) == null)) {
				return false;
			}
		}
		return true;
	}
	
	private static String readEntry (ZipFile zip, String name) throws Exception {
		InputStream in = zip.getInputStream(zip.getEntry(name));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		// The bytes are decoded as UTF-8 for the string comparison in save.
		return out.toString("UTF-8");
	}
		
}
