/*
 * Runnable that smoothly scrolls the packs row to the item's thumbnail. getLeft is read when run()
 * executes, so the offset is only meaningful once the thumbnail has been laid out.
 */
package app.packs;

import android.widget.HorizontalScrollView;

import com.oblazo.multilayerphoto.R;

// Scrolls horizontal list to selected items
class HorizontalScrollTask implements Runnable {
    final PackManager panel;
    final PackItem item;
    HorizontalScrollTask(PackManager sender, PackItem sentItem) {
        panel = sender;
        item = sentItem;
    }
    @Override
    public void run() {
        HorizontalScrollView scrollView = panel.screen.findViewById(R.id.loPacksScrollView);
        scrollView.smoothScrollTo(item.thumbView.getLeft(), 0);
    }
}
