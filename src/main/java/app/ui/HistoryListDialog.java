/*
 * Builds its rows from HistoryManager.history when constructed, skipping the pruned entries at the
 * start, and turns a tapped row back into a history index. Cancel is passed on to onCancelled. The
 * rows and onItemSelected each call firstLive() separately, so rows and indices line up only while
 * the number of leading pruned entries is the same at both times.
 */
package app.ui;

import java.util.ArrayList;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;
import app.layers2.HistoryEntry;
import app.layers2.HistoryManager;

/**
 * The history list: one row per history state that can still be restored, the current one
 * marked. onStateChosen gets the history index of the chosen row.
 */
public abstract class HistoryListDialog extends ListDialog {

    public HistoryListDialog() {
        super(AppState.getContext(), AppState.getString(R.string.history), titles());
    }

    /**
     * Pruned states (empty documentJson) sit at the start of the history and are left out.
     */
    static int firstLive() {
        int i = 0;
        // Stops at the first non-empty entry, so an empty entry further down the list still gets a
        // row.
        while (i < HistoryManager.history.size() && ((HistoryEntry) HistoryManager.history.get(i)).documentJson.equals(""))
            i++;
        return i;
    }

    static String[] titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = firstLive(); i < HistoryManager.history.size(); i++)
            titles.add((i == HistoryManager.getCurrentIndex() ? "> " : "") + ((HistoryEntry) HistoryManager.history.get(i)).title);
        return titles.toArray(new String[0]);
    }

    @Override
    public void onItemSelected(int index) {
        // Row 0 is the first live entry. For example, with two pruned entries, row 1 maps to
        // history index 3.
        onStateChosen(firstLive() + index);
    }

    @Override
    public void onCancel() {
        onCancelled();
    }

    public abstract void onStateChosen(int index);

    public abstract void onCancelled();
}
