/*
 * Runnable that smoothly scrolls the vertical packs list so the item's thumbnail top sits at the
 * top; getTop is read when it runs, so layout must be done.
 */
package app.packs;

import android.widget.ScrollView;

import com.oblazo.multilayerphoto.R;

// Scrolls vertical list to selected item
class VerticalScrollTask implements Runnable {
    final PackManager panel;
    final PackItem item;
    VerticalScrollTask(PackManager sender, PackItem sentItem) {
        panel = sender;
        item = sentItem;
    }
    @Override
    public void run() {
        ScrollView scrollView = panel.screen.findViewById(R.id.svPacksScrollView);
        scrollView.smoothScrollTo(0, item.thumbView.getTop());
    }
}
