package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import res.ViewIds;
import res.LayoutIds;

public class WebViewActivity extends Activity {
    private WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web_view);
        webView = (WebView) findViewById(ViewIds.web_view);
        // JavaScript stays off, so the policy page must render without scripts.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("http://policy.example");
    }

}
