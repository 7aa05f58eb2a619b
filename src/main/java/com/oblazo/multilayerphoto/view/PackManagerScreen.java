/*
 * Screen whose content is built by a PackManager for the pack type set before launch; exitScreen
 * always returns to MainEditScreen.
 */
package com.oblazo.multilayerphoto.view;

import android.os.Bundle;

import com.oblazo.multilayerphoto.R;

import app.packs.PackManager;

/**
 * Lists the sticker or overlay packs for download and choice. A tap on a pack item stores the
 * selection and leaves through exitScreen, back to the editor.
 */
public class PackManagerScreen extends Screen {

    /**
     * Static, so it keeps the last value set across screen instances; "stickers" until changed.
     */
    static String packType = "stickers";

    PackManager packManager;

    /**
     * Sets the pack type ("stickers" or "overlays") the next PackManagerScreen lists.
     */
    public static void setPackType(String type) {
        packType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("PackManagerScreen");
        setContentView(R.layout.screen_pack_manager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packManager = new PackManager(this, packType, -1, 0, 0);
        packManager.addPackViews();
    }

    @Override
    public void exitScreen() {
        openScreen(MainEditScreen.class);
    }
}
