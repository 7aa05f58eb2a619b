package com.oblazo.multilayerphoto.view;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblazo.multilayerphoto.R;

import app.layers.AppRateUtils;
import app.layers.AppState;
import app.packs.FileUtils;
import app.packs.HtmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * About screen: app version, a version history preview, the EULA with agree and disagree buttons,
 * and a cookie banner shown only when isInEurope() is true.
 */
public class AboutScreen extends Screen {

    @Override
    public void exitScreen() {
    }

    /**
     * This method returns
     * - true if the user appears to be in the EU or the UK
     * - false otherwise
     * <br><br>
     * To calculate the result, it takes into account these parameters:<br>
     * 1º Check phone SIM country<br>
     * 2º Check phone network country<br>
     * 3º Check default timezone ID<br>
     * 4º If a check failed with an error, or the timezone ID is too short to tell, default to true
     *
     * @return Boolean
     */
    public static boolean isInEurope() {

        boolean is;

        // Two-letter ISO codes, compared case-insensitively with the SIM and network country. The
        // list includes GB and some French overseas territories.
        List<String> euCountryCodeList = new ArrayList<>();
        euCountryCodeList.add("AT"); // Austria
        euCountryCodeList.add("BE"); // Belgium
        euCountryCodeList.add("BG"); // Bulgaria
        euCountryCodeList.add("HR"); // Croatia
        euCountryCodeList.add("CY"); // Cyprus
        euCountryCodeList.add("CZ"); // Czechia
        euCountryCodeList.add("DK"); // Denmark
        euCountryCodeList.add("EE"); // Estonia
        euCountryCodeList.add("FI"); // Finland
        euCountryCodeList.add("FR"); // France
        euCountryCodeList.add("GF"); // French Guyana
        euCountryCodeList.add("PF"); // French Polynesia
        euCountryCodeList.add("TF"); // French Southern and Antarctic Lands
        euCountryCodeList.add("DE"); // Germany
        euCountryCodeList.add("GR"); // Greece
        euCountryCodeList.add("HU"); // Hungary
        euCountryCodeList.add("IE"); // Ireland
        euCountryCodeList.add("IT"); // Italy
        euCountryCodeList.add("LV"); // Latvia
        euCountryCodeList.add("LT"); // Lithuania
        euCountryCodeList.add("LU"); // Luxembourg
        euCountryCodeList.add("MT"); // Malta
        euCountryCodeList.add("NL"); // Netherlands
        euCountryCodeList.add("PL"); // Poland
        euCountryCodeList.add("PT"); // Portugal (+Azores, +Madeira and some islands)
        euCountryCodeList.add("RO"); // Romania
        euCountryCodeList.add("SK"); // Slovakia
        euCountryCodeList.add("SI"); // Slovenia
        euCountryCodeList.add("ES"); // Spain (+Canary Islands)
        euCountryCodeList.add("SE"); // Sweden
        euCountryCodeList.add("ES"); // Spain (+Canary Islands)
        euCountryCodeList.add("GB"); // United Kingdom (+Gibraltar)

        // DETECT LOCATION - Method 1 (ISO from SIM) ///////////////////////////////////////////////
        is = true;
        try {
            TelephonyManager telMgr = (TelephonyManager) AppState.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telMgr.getSimCountryIso();
            // Only exact two-letter codes are compared. A null or empty SIM country skips the loop
            // and falls through to is = false.
            if (countryCode != null && countryCode.length() == 2) {
                countryCode = countryCode.toUpperCase();
                for (int i = 0; i < euCountryCodeList.size(); i++) {
                    if (euCountryCodeList.get(i).equalsIgnoreCase(countryCode)) {
                        return true;
                    }
                }
            }
            is = false;
        } catch (Exception ignored) {

        }

        // DETECT LOCATION - Method 2 (ISO from network) ///////////////////////////////////////////
        try {
            TelephonyManager telMgr = (TelephonyManager) AppState.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // On CDMA phones the network country is not used, because it may be unreliable there.
            if (telMgr.getPhoneType() != android.telephony.TelephonyManager.PHONE_TYPE_CDMA) {
                String countryCode = telMgr.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    countryCode = countryCode.toUpperCase();
                    for (int i = 0; i < euCountryCodeList.size(); i++) {
                        if (euCountryCodeList.get(i).equalsIgnoreCase(countryCode)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            is = true;
        }

        // DETECT LOCATION - Method 3a (check "euro" string in Default TimeZone ID) ////////////////
        try {
            String tzId = TimeZone.getDefault().getID().toLowerCase();
            // IDs shorter than 10 characters, such as "UTC" or "GMT", name no region, so they
            // force the default to true.
            if (tzId.length() >= 10) {
                // Any ID containing "euro", such as "europe/madrid" after lowercasing, returns
                // true at once.
                if (tzId.contains("euro")) {
                    return true;
                }
            } else {
                is = true;
            }
        } catch (Exception e) {
            is = true;
        }

        // DETECT LOCATION - Method 3b (check "europe" string in Default TimeZone ID) //////////////
        try {
            String tzId = TimeZone.getDefault().getID().toLowerCase();
            if (tzId.length() >= 10) {
                if (tzId.contains("europe")) {
                    return true;
                }
            } else {
                is = true;
            }
        } catch (Exception e) {
            is = true;
        }

        // DEFAULT: true when the location could not be determined /////////////////////////////////
        return is;
    }

    /**
     * Shows the version history as HTML. A positive maxChars cuts the text to that length; zero or
     * less keeps all of it.
     */
    void loadVersionHistory(int maxChars) {
        String rawTxt = FileUtils.readRawResource(this, R.raw.version_history);
        int limit;
        if (maxChars > 0) limit = maxChars;
        else limit = 999999999;
        // Capped by the text length so substring stays in range. For example, 950 on a
        // 3000-character file keeps the first 950.
        limit = Math.min(limit, rawTxt.length());
        rawTxt = rawTxt.substring(0, limit);
        rawTxt = HtmlUtils.wrapDivs(rawTxt);
        // Lines starting with "---" become a longer dashed separator.
        rawTxt = rawTxt.replaceAll("<div>---", "<div>--------- ---- --- -- -");
        int index = rawTxt.lastIndexOf("div><div");
        // Only after a cut: trim after the last "div>" (index + 4) to drop the block opened past
        // the limit.
        if (index > 0 && maxChars > 0) {
            // remove the ending DIVS that opened after cutting at limit
            rawTxt = rawTxt.substring(0, index + 4);
        }
        TextView tv = findViewById(R.id.tvVersionHistory);
        HtmlUtils.setHtmlText(tv, rawTxt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenView("AboutScreen");

        setContentView(R.layout.about);

        //region Show version number
        String versionName = AppRateUtils.getVersionName(this) + "";
        TextView tv = (TextView) findViewById(R.id.tvAppVersion);
        tv.setText(versionName);
        //endregion

        //region Show version history
        int charCount = 950;
        // The preview holds 950 characters. tvVersionHistoryMore gets its own click handler below.
        loadVersionHistory(charCount);

        (findViewById(R.id.tvVersionHistoryMore)).setOnClickListener(new VersionHistoryMoreClick(this));
        //endregion


        String eulaText = FileUtils.readRawResource(this, R.raw.eula);
        eulaText = HtmlUtils.wrapDivs(eulaText);
        tv = (TextView) findViewById(R.id.tvEULA);
        HtmlUtils.setHtmlText(tv, eulaText);

        tv = (TextView) findViewById(R.id.iAgreeBtn);
        tv.setOnClickListener(new AboutToMainClick(this));

        tv = (TextView) findViewById(R.id.iDoNotAgreeBtn);
        tv.setOnClickListener(new AboutCloseListener(this));

        LinearLayout llCookieInfo = findViewById(R.id.llCookieInfo);
        // Outside Europe the whole cookie block is set to GONE, so it takes no space in the
        // layout.
        if (isInEurope()) {
            TextView tvBannerBtn = llCookieInfo.findViewById(R.id.tvBannerBtn);
            tvBannerBtn.setOnClickListener(new PrivacyPolicyClickListener(this));
        } else {
            llCookieInfo.setVisibility(View.GONE);
        }
    }
}
