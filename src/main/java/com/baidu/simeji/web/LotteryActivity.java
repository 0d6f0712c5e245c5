/*
 * Opens a page in a WebView that fills the screen. start passes the url and title as intent
 * extras, and onCreate sets the title, enables JavaScript and loads the url.
 */
package com.baidu.simeji.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page with its title in the action bar.
 */
public class LotteryActivity extends AppCompatActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LotteryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Loaded last, so the client and the JavaScript setting already apply to the first page.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
