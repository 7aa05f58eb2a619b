/*
 * Click listener that shares the app's store link through AppRateUtils.shareApp with the context
 * it holds.
 */
package app.layers;

import android.content.Context;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    private final Context context;

    ShareClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        AppRateUtils.shareApp(context);
    }
}
