/*
 * After item.clearCache() it hides the item's install view and empties its detail container. The
 * selection is touched only when this item is the selected pack.
 */
package app.packs;

import android.view.View;
import android.widget.LinearLayout;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.MainEditScreen;

// Clears a pack's list item and resets the selection if that pack was selected
class PackUninstallClickListener implements View.OnClickListener {
    final PackManager panel;
    final PackItem item;

    PackUninstallClickListener(PackManager sender, PackItem sentItem) {
        panel = sender;
        item = sentItem;
    }

    @Override
    public void onClick(View v) {
        item.clearCache();
        item.thumbView.findViewById(R.id.loListItemInstall).setVisibility(View.GONE);
        LinearLayout container = item.thumbView.findViewById(R.id.loListItemDetail);
        container.removeAllViews();
        if (item.packId == panel.selectedPack) {
            // Selected pack: reset the selection
            panel.initSelection(-1, 0, 0);
            // The selection has just been reset to pack -1 with row and column 0; for borders the
            // bottom options are also refreshed and the sub-option panel emptied.
            if (panel.packType.equals("borders")) {
                ((MainEditScreen) panel.screen).refreshBottomOptions();
                LinearLayout subOptions = panel.screen.findViewById(R.id.subOptions);
                subOptions.removeAllViews();
            }
        }
    }
}
