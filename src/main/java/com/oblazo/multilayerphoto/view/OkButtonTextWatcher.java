/*
 * Re-inflates the file manager screen's menu after every text edit, offering the OK-only menu only
 * while the mode is 2100 or 2101 and the text is not empty.
 */
package com.oblazo.multilayerphoto.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblazo.multilayerphoto.R;

import app.layers.AppState;

class OkButtonTextWatcher implements TextWatcher
{
    final FileManagerScreen screen;
    OkButtonTextWatcher(FileManagerScreen screen)
    {
        this.screen = screen;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s)
    {
        // In any other mode the menu is empty whatever the text. For example, mode 2100 with "a"
        // shows OK, and mode 2100 with "" does not.
        boolean savingMode = AppState.getMode() == 2100 || AppState.getMode() == 2101;
        screen.inflateMenu(!savingMode || s.toString().equals("") ? R.menu.menu_empty : R.menu.menu_ok_only);
    }
}
