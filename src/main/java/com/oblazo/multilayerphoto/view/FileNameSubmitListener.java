/*
 * Saves the file when the keyboard's Done action is pressed in the file name field.
 */
package com.oblazo.multilayerphoto.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FileNameSubmitListener implements TextView.OnEditorActionListener {
    final FileManagerScreen screen;
    FileNameSubmitListener(FileManagerScreen screen) { this.screen = screen; }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Done is consumed even when the name is empty, so an empty field does nothing and no
            // other handler acts on it.
            if(textView.getText().toString().length() > 0) screen.saveFile();
            return true;
        }
        return false;
    }
}
