/*
 * Opens a privacy policy page with whatever app handles viewing the address, after putting the
 * device's current language code into it.
 */
package com.oblazo.multilayerphoto.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

class PrivacyPolicyClickListener implements View.OnClickListener {

    private final AboutScreen screen;

    PrivacyPolicyClickListener(AboutScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        String url = "http://www.google.com/intl/__LOCALE_2_CHARS__/policies/privacy/partners/";
        String lang = Locale.getDefault().getLanguage();
        // The placeholder has no regex special characters, so replaceFirst matches it literally; a
        // device language of de puts de into the intl segment.
        url = url.replaceFirst("__LOCALE_2_CHARS__", lang);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        screen.startActivity(i);
    }
}
