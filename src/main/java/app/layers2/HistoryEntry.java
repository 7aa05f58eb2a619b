package app.layers2;

public class HistoryEntry {
	
	public String title;
	public String layerList;
	
	/**
	 * An empty layerList marks a slot pruned by HistoryManager. canUndo stops at such a slot.
	 */
	public HistoryEntry () {
		title = "";
		layerList = "";
	}
		
}
