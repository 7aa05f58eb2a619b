/*
 * Shows a full-screen WebView that runs a local templates HTML page with JavaScript and DOM
 * storage turned on, and gives the page a TemplatesJsInterface bridge under the name "Android".
 * Exiting the screen opens MainActivity, and showProcessing starts a TemplateLoadTask for the
 * given path with the processing message.
 */
package com.oblazo.multilayerphoto.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.oblazo.multilayerphoto.MainActivity;
import com.oblazo.multilayerphoto.R;

public class TemplatesScreen extends Screen {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("TemplatesScreen");
        setContentView(R.layout.screen_webview);

        webView = (WebView) findViewById(R.id.webView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // Page scripts reach this bridge as window.Android, which needs the JavaScript setting
        // above; it is added before loadUrl so it exists when the page first runs.
        webView.addJavascriptInterface(new TemplatesJsInterface(this), "Android");
        webView.loadUrl("file:///android_asset/templates/index.html");
    }

    @Override
    public void exitScreen() {
        openScreen(MainActivity.class);
    }

    public void showProcessing(String path) {
        final TemplatesScreen screen = this;
        new TemplateLoadTask(screen, context, screen.getString(R.string.processing), path);
    }
}
