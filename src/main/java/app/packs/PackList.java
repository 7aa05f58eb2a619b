/*
 * Parses the manager's packs JSON array into PackItem objects of one pack type, kept in the raw
 * packs list in source order, and finds a pack by its numeric id. Entries whose "type" differs are
 * skipped. An entry that fails to parse is logged and dropped, while an array that fails to parse
 * leaves the list empty.
 */
package app.packs;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackList {

    final PackManager manager;
    /**
     * Raw list of PackItem; callers cast each element.
     */
    public ArrayList packs;

    PackList(PackManager manager, String packType) {
        this.manager = manager;
        packs = new ArrayList();
        try {
            JSONArray ja = new JSONArray(manager.packsJson);
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    // A missing "type" key throws here, so the inner catch drops that entry.
                    if (!jo.getString("type").equals(packType)) continue;
                    PackItem newPack = new PackItem(manager);
                    newPack.packId = jo.getInt("id");
                    newPack.packName = jo.getString("name");
                    newPack.updated = jo.getInt("updated");
                    if (jo.has("list"))
                        newPack.itemsJson = jo.getJSONArray("list").toString();
                    // Filter packs count their items after the "list" array above has been stored
                    // and show one column. Other types must carry "count" and "cols", or the entry
                    // is dropped.
                    if (packType.equals("filters")) {
                        newPack.totalCount = newPack.getItemCount();
                        newPack.columnCount = 1;
                    } else {
                        newPack.totalCount = jo.getInt("count");
                        newPack.columnCount = jo.getInt("cols");
                    }
                    if (jo.has("size"))
                        newPack.installSize = jo.getString("size");
                    if (jo.has("credits"))
                        newPack.credits = jo.getString("credits");
                    if (jo.has("mono")) {
                        newPack.mono = jo.getInt("mono");
                        if (newPack.mono == 1) {
                            String colorString = jo.getString("color");
                            // Integer.decode accepts decimal and prefixed hex such as 0x or #.
                            // Only mono packs read a color.
                            newPack.color = Integer.decode(colorString);
                        }
                    }
                    if (jo.has("thumb")) {
                        newPack.thumbIndex = jo.getInt("thumb");
                    }
                    // Listed once read whole: a pack missing a required key is left out.
                    packs.add(newPack);
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }
    }

    public int size() {
        return packs.size();
    }

    /**
     * Linear scan that returns the first pack with this id, or null when none matches.
     */
    public PackItem findPackById(int id) {
        for (int i = 0; i < size(); i++) {
            PackItem p = (PackItem) packs.get(i);
            if (p.packId == id) return p;
        }
        return null;
    }

}
