/*
 * Background task that downloads the latest packs JSON. Back on the UI thread, if isNewerPacks
 * finds it newer, the task replaces and saves PackManager's packs JSON, then passes the new and
 * previous JSON to onPacksUpdated.
 */
package app.packs;

import android.util.Log;

class UpdateCheckTask extends DialogTask {
    final PackManager owner;
    String latestPacksJson = "";

    UpdateCheckTask(PackManager owner) {
        this.owner = owner;
    }

    @Override
    protected Integer doInBackground(String... params) {
        latestPacksJson = owner.downloadText(PackManager.PACKS_URL + "/" + PackManager.PACKS_FILE_NAME);
        return null;
    }

    @Override
    protected void onPostExecute(Integer err) {
        Log.d("checkForUpdates", "onPostExecute");
        // An empty download leaves the stored packs untouched.
        if (!latestPacksJson.equals("") && PackManager.isNewerPacks(latestPacksJson, owner.packsJson)) {
            // The previous JSON is kept before the overwrite so that onPacksUpdated can compare
            // old and new.
            String prevPacksJson = owner.packsJson;
            owner.packsJson = latestPacksJson;
            owner.savePacksState();
            Log.d("checkForUpdates", "savePacks()");
            PackManager.onPacksUpdated(owner.screen, latestPacksJson, prevPacksJson);
        }
    }

}
