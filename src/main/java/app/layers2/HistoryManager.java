/*
 * Keeps a linear undo history as static state: each entry holds a title and a JSON snapshot of
 * AppState.document, and currentIndex marks the entry now shown. For layers of type 1, push also
 * copies the active layer's pixel file to a temp file named "history" plus the entry index, and
 * records that index on the layer. When the list grows past maxStates, old entries are blanked and
 * their pixel files become the owning layer's "_bak" file. undo, redo and jumpTo reload a snapshot
 * and then restoreLayers copies pixel files back. initialize (or load) must run first so that
 * currentIndex starts from -1.
 */
package app.layers2;

import com.oblazo.multilayerphoto.R;

import java.util.ArrayList;

import app.layers.AppState;
import app.packs.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HistoryManager {
	
	/**
	 * Number of entries kept with content behind the current one; load overwrites it from the
	 * saved history.
	 */
	public static int maxStates = 25;
	/**
	 * Raw list of HistoryEntry; an entry's position is also the suffix of its snapshot file name.
	 */
	public static ArrayList history = new ArrayList();
	private static int currentIndex;
	
	public static void push (String title, boolean updateFiles) {
		// Entries at or after the new index are redo states and are dropped from the tail along
		// with their files. Example: size 5 and index 2 gives index 3, so entries 4 and 3 are
		// removed and the new entry lands at 3.
		currentIndex++;
		while (currentIndex < history.size()) {
			int n = history.size() - 1;
			if (FileUtils.fileExists(getFilePath(n))) {
				FileUtils.deleteFile(getFilePath(n));
			}
			history.remove(n);
		}
		Layer activeLayer = AppState.document.getCurrentLayer();
		// The index is stored on the layer before toJson, so the snapshot itself records which
		// history file holds this layer's pixels.
		if (updateFiles) {
			if (activeLayer.type == 1) {
				activeLayer.lastBmpChangeHistoryIdx = currentIndex;
				FileUtils.copyFile(activeLayer.getFilePath(), getFilePath(currentIndex));
			}
		}
		HistoryEntry he = new HistoryEntry();
		he.title = title;
		he.documentJson = AppState.document.toJson();
		history.add(he);
		
		// States that fall out of the history limit are cleared; their bitmap snapshot becomes the layer's backup
		int lastPrunedIndex = currentIndex - maxStates;
		if (lastPrunedIndex >= 0) {
			// Scans back to the newest slot already blanked, so only newly expired entries are
			// handled. Example: maxStates 25 and index 30 give lastPrunedIndex 5; if 0 to 4 are
			// blank, only 5 is processed.
			int lastEmptyIndex = lastPrunedIndex - 1;
			while ((lastEmptyIndex >= 0) && !((HistoryEntry)history.get(lastEmptyIndex)).documentJson.equals("")) {
				lastEmptyIndex--;
			}
			for (int historyIdx = lastEmptyIndex + 1; historyIdx <= lastPrunedIndex; historyIdx++) {
				if (FileUtils.fileExists(getFilePath(historyIdx))) {
					LayerDocument doc = new LayerDocument();
					doc.fromJson(((HistoryEntry)history.get(historyIdx)).documentJson);
					for (int j = 0; j < doc.getLayers().size(); j++) {
						Layer lay = doc.getLayer(j);
						// Only the layer whose recorded index matches owns this file, so it alone
						// receives it as its "_bak" copy.
						if ((lay.type == 1) && (lay.lastBmpChangeHistoryIdx == historyIdx)) {
							FileUtils.copyFile(getFilePath(historyIdx), lay.getFilePath() + "_bak");
							FileUtils.deleteFile(getFilePath(historyIdx));
							break;
						}
					}
					
				}
				HistoryEntry item = new HistoryEntry();
				history.set(historyIdx, item);
			}
		}
	}
	
	public static boolean canRedo () {
		return (history.size() > 1) && (currentIndex < history.size() - 1);
	}
	
	public static boolean canUndo () {
		// A blanked previous entry blocks undo, so pruned states can't be reached.
		return (history.size() > 1) && (currentIndex > 0) && !((HistoryEntry)history.get(currentIndex - 1)).documentJson.equals("");
	}
	
	/**
	 * reset runs first; any parse failure is swallowed and leaves the entries read so far. Keys
	 * must match toJson.
	 */
	public static void load (String json) {
		try {
			reset();
			JSONObject jh = new JSONObject(json);
			maxStates = jh.getInt("MAX_HISTORY_STATES");
			currentIndex = jh.getInt("CURRENT_INDEX");
			JSONArray jl = jh.getJSONArray("list");
			for (int i = 0; i < jl.length(); i++) {
				JSONObject ji = jl.getJSONObject(i);
				HistoryEntry hi = new HistoryEntry();
				hi.title = ji.getString("title");
				hi.documentJson = ji.getString("layerList");
				history.add(hi);
			}
		} catch (Exception e) {}
	}
	
	public static int getCurrentIndex () {
		return currentIndex;
	}
	
	public static void jumpTo (int historyIdx) {
		// No range check: an index outside the list makes ArrayList.get throw, and a blank entry
		// loads an empty snapshot.
		currentIndex = historyIdx;
		AppState.document.fromJson(((HistoryEntry)history.get(currentIndex)).documentJson);
		restoreLayers();
	}
	
	private static String getFilePath (int historyIdx) {
		return FileUtils.getTempDir() + "/" + "history" + historyIdx;
	}
	
	public static void redo () {
		if (!canRedo()) {
			return;
		}
		currentIndex++;
		AppState.document.fromJson(((HistoryEntry)history.get(currentIndex)).documentJson);
		restoreLayers();
	}
	
	public static void reset () {
		currentIndex = -1;
		history = new ArrayList();
	}
	
	private static void restoreLayers () {
		for (Layer layer : AppState.document.getLayers()) {
			if (layer.type == 1) {
				// Falls back to the "_bak" file when the layer never had a snapshot or its
				// snapshot was pruned.
				if ((layer.lastBmpChangeHistoryIdx == -1) || !FileUtils.fileExists(getFilePath(layer.lastBmpChangeHistoryIdx))) {
					FileUtils.copyFile(layer.getFilePath() + "_bak", layer.getFilePath());
				} else {
					FileUtils.copyFile(getFilePath(layer.lastBmpChangeHistoryIdx), layer.getFilePath());
				}
			}
		}
	}
	
	public static void initialize () {
		reset();
		// updateFiles is false, so entry 0 has no pixel file and the "_bak" copies made next serve
		// as the base state.
		push(AppState.getString(R.string.start), false);
		for (Layer layer : AppState.document.getLayers()) {
			if (layer.type == 1) {
				FileUtils.copyFile(layer.getFilePath(), layer.getFilePath() + "_bak");
			}
		}
	}
	
	public static String toJson () {
		try {
			JSONObject jdoc = new JSONObject();
			jdoc.put("MAX_HISTORY_STATES", maxStates);
			jdoc.put("CURRENT_INDEX", currentIndex);
			JSONArray jlist = new JSONArray();
			for (int i = 0; i < history.size(); i++) {
				HistoryEntry hi = (HistoryEntry)history.get(i);
				JSONObject ji = new JSONObject();
				ji.put("title", hi.title);
				ji.put("layerList", hi.documentJson);
				jlist.put(ji);
			}
			jdoc.put("list", jlist);
			return jdoc.toString();
		} catch (JSONException e) {
		}
		// Returned only when JSON building fails.
		return "";
	}
	
	public static boolean undo () {
		if (!canUndo()) {
			return false;
		}
		currentIndex--;
		AppState.document.fromJson(((HistoryEntry)history.get(currentIndex)).documentJson);
		restoreLayers();
		return true;
	}
		
}
