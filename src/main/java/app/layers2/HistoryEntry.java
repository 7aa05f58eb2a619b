package app.layers2;

public class HistoryEntry {
	
	public String title;
	public String documentJson;
	
	/**
	 * An empty documentJson marks a slot pruned by HistoryManager. canUndo stops at such a slot.
	 */
	public HistoryEntry () {
		title = "";
		documentJson = "";
	}
		
}
