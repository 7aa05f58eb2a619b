/*
 * Bridge for the templates page. The page calls openTemplate with an asset path, and the call is
 * posted to TemplatesScreen.showProcessing on the UI thread.
 */
package com.oblazo.multilayerphoto.view;

import android.webkit.JavascriptInterface;

/**
 * The "Android" object of templates/index.html.
 */
class TemplatesJsInterface {
    final TemplatesScreen screen;

    TemplatesJsInterface(TemplatesScreen screen) {
        this.screen = screen;
    }

    /**
     * Opens the template at the given asset path. The page calls this on a WebView thread, so the
     * load starts on the main thread.
     */
    @JavascriptInterface
    public void openTemplate(final String path) {
        screen.runOnUiThread(() -> screen.showProcessing(path));
    }
}
