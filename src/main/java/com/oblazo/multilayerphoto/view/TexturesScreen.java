/*
 * Sets up the same WebView as the templates screen but loads the local textures page with a
 * TexturesJsInterface bridge. Exiting returns to MainEditScreen instead of the main activity.
 */
package com.oblazo.multilayerphoto.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.oblazo.multilayerphoto.R;

public class TexturesScreen extends Screen {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("TexturesScreen");
        setContentView(R.layout.screen_webview);

        webView = (WebView) findViewById(R.id.webView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The bridge is registered before loadUrl because WebView only exposes added interfaces to
        // pages loaded after the call.
        webView.addJavascriptInterface(new TexturesJsInterface(this), "Android");
        webView.loadUrl("file:///android_asset/textures/index.html");
    }

    @Override
    public void exitScreen() {
        openScreen(MainEditScreen.class);
    }

}
