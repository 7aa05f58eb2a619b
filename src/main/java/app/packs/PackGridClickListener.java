/*
 * Click handler for one cell of a pack's image grid, built with the pack item, the cell's row and
 * column, and an option index. It stops the item's loading task and records the choice on the
 * PackManager. Then it acts by pack type: stickers and overlays save the choice into the AppState
 * params and leave the screen, while borders and filters show their option panels.
 */
package app.packs;

import android.view.View;

import com.oblazo.multilayerphoto.view.MainEditScreen;

import app.layers.AppState;

// On click grid item
class PackGridClickListener implements View.OnClickListener {
    final PackManager panel;
    final PackItem item;
    final int row, column, optionIndex;

    PackGridClickListener(PackManager sender, PackItem sentItem, int sentRow, int sentCol, int sentOption) {
        panel = sender;
        item = sentItem;
        row = sentRow;
        column = sentCol;
        optionIndex = sentOption;
    }

    @Override
    public void onClick(View v) {
        if (item.loadTask != null) {
            // Cancel if still running
            item.loadTask.cancel(true);
        }
        panel.selectedPack = item.packId;
        panel.selectedRow = row;
        panel.selectedCol = column;
        // packType is compared with equals, so a null type throws here; for any type other than
        // the four named, the click only updates the selection.
        if (panel.packType.equals("stickers")) {
            // For mono stickers, the pack's color becomes stickerColor.
            if (item.mono == 1) {
                panel.stickerColor = item.color;
            }
        }
        if (panel.packType.equals("stickers") || panel.packType.equals("overlays")) {
            // exit immediately on image click
            JsonWrapper preset = AppState.getParams();
            preset.putInt("selectedPackId", panel.selectedPack);
            preset.putInt("selectedGridRow", panel.selectedRow);
            preset.putInt("selectedGridCol", panel.selectedCol);
            panel.screen.exitScreen();
        } else if (panel.packType.equals("borders")) {
            // The cast assumes the panel's screen is a MainEditScreen; otherwise it throws
            // ClassCastException.
            panel.showColorOptions(item, optionIndex);
            ((MainEditScreen)panel.screen).refreshBottomOptions();
        } else if (panel.packType.equals("filters")) {
            panel.showFilterOptions(item, optionIndex);
            ((MainEditScreen)panel.screen).refreshBottomOptions();
        }
    }
}
