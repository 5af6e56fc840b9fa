package com.ellato.tan.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ellato.tan.util.MetaUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * The game screen: an X5 WebView that loads the web game from the address in the manifest.
 */
public class WebGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(MetaUtils.getInstance().getMetaString("GAME_URL"));
    }
}
