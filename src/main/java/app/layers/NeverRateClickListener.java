package app.layers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class NeverRateClickListener implements View.OnClickListener {
    private final Context context;
    private final Dialog dialog;

    NeverRateClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppState.neverRate = true;
        // Saved before dismissing, so the opt-out persists and onAppLaunched never sets
        // rateDialogPending again.
        AppState.save(context);
        dialog.dismiss();
    }
}
