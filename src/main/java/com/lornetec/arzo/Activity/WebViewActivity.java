/*
 * Fills the activity with a JavaScript-enabled WebView that loads the URL stored under url in the
 * default_server_url preferences. On Back it returns to the settings screen that fits the device
 * and sets that screen's isFromWebView flag, so the screen can skip its check.
 */
package com.lornetec.arzo.Activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the default portal that the settings screens saved before their check.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getSharedPreferences("default_server_url", MODE_PRIVATE).getString("url", ""));
    }

    @Override
    public void onBackPressed() {
        // Back to the settings screen, which then opens without checking the portal again.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Only television mode picks the TV screen; every other mode type, such as normal or car,
        // gets the phone screen.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            ServerPortalSettingsTVActivity.isFromWebView = true;
            startActivity(new Intent(this, ServerPortalSettingsTVActivity.class));
        } else {
            ServerPortalSettingsActivity.isFromWebView = true;
            startActivity(new Intent(this, ServerPortalSettingsActivity.class));
        }
        // finish takes this screen off the stack, so Back from the settings screen does not return
        // here.
        finish();
    }
}
