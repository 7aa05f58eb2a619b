/*
 * Each click flips the screen's curvedTextOptionsOpen flag and then shows or hides the curved text
 * options panel to match the new value.
 */
package com.oblazo.multilayerphoto.view;

import android.view.View;

import com.oblazo.multilayerphoto.R;

import app.packs.ToolButtonBase;
import app.packs.ViewUtils;

class CurvedTextToggleClick extends ToolButtonBase {
    final MainEditScreen screen;
    CurvedTextToggleClick(MainEditScreen screen, View v, int childId) {
        super(v, childId);
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.curvedTextOptionsOpen = !screen.curvedTextOptionsOpen;
        ViewUtils.setVisible(screen.findViewById(R.id.llCurvedTextOptions), screen.curvedTextOptionsOpen);
    }
}
