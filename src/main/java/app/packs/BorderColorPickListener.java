/*
 * One listener per colour dialog, bound to a PackManager and a level. On OK it writes the colour
 * into that level's field and swatch, then asks the edit screen to rebuild its bottom options.
 */
package app.packs;

import com.oblazo.multilayerphoto.view.MainEditScreen;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Stores a picked border colour in level 1, 2 or 3 of the PackManager, updates that swatch and
 * redraws the preview.
 */
class BorderColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final PackManager owner;
    final int colorLevel;

    BorderColorPickListener(PackManager owner, int colorLevel) {
        this.owner = owner;
        this.colorLevel = colorLevel;
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // Any level other than 1 or 2, not only 3, writes color3.
        if (colorLevel == 1) {
            owner.color1 = color;
            owner.setColorSwatch(owner.colorView1, color);
        } else if (colorLevel == 2) {
            owner.color2 = color;
            owner.setColorSwatch(owner.colorView2, color);
        } else {
            owner.color3 = color;
            owner.setColorSwatch(owner.colorView3, color);
        }
        ((MainEditScreen) owner.screen).refreshBottomOptions();
    }

    /**
     * Cancelling keeps the colour.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }
}
