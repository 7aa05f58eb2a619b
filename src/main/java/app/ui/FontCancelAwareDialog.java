package app.ui;

import android.app.Dialog;
import android.content.Context;

class FontCancelAwareDialog extends Dialog {

    final FontManagerDialog owner;

    FontCancelAwareDialog(FontManagerDialog owner, Context ctx) {
        super(ctx);
        this.owner = owner;
    }

    @Override
    public void cancel() {
        // Runs the normal cancel first, then notifies the font dialog owner. dismiss() does not
        // pass through here.
        super.cancel();
        owner.onDismiss();
    }
}
