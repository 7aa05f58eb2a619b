/*
 * Passes the layout resource, title, text and button labels on to TextInputDialog. A negative
 * answer calls nothing on the owner.
 */
package app.ui;

import android.content.Context;

import com.oblazo.multilayerphoto.view.Screen;

/**
 * The yes/no dialog of a ConfirmDialog; yes calls the owner's onConfirm.
 */
class YesNoDialog extends TextInputDialog {

    final ConfirmDialog owner;

    YesNoDialog(ConfirmDialog owner, Context ctx, int resId, String title, String text, String yes, String no, Screen screen) {
        super(ctx, resId, title, text, yes, no);
        this.owner = owner;
    }

    @Override
    public void onResult(boolean yes) {
        if (yes) owner.onConfirm();
    }
}
