/*
 * Opens the link of a home banner image in a WebView with JavaScript turned on. The banner is
 * passed in the intent as a serialized ImageData under the key "imageData".
 */
package cn.rallenex.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rallenex.bean.ImageData;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

/**
 * Shows the page a home banner links to.
 */
public class BannerDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        setToolBarWithBack(getString(R.string.banner_detail));
        // The activity needs this extra to be present, because its href is loaded right away.
        ImageData imageData = (ImageData) getIntent().getSerializableExtra("imageData");
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links clicked in the page open inside this WebView instead of
        // going to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(imageData.getHref());
    }
}
