/*
 * Shows a WebView from its layout and loads one fixed policy address with JavaScript disabled.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvarix.healthwatcher.R;

public class WebViewActivity extends Activity {
    private WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("http://policy.example");
    }

}
