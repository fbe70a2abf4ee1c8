/*
 * Opens the page named by the "chargeUrl" extra in a WebView and watches its navigation for a
 * result page. When a link's URL contains "Payment/Success" or "Payment/Failed", the activity
 * finishes with RESULT_OK. paymentStatus is set to true only on success, so a caller finds the
 * extra missing after a failure.
 */
package cn.rallenex.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;

public class ChargeOrderActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_order);
        TextView scanResultTV = (TextView) findViewById(R.id.scanResultTV);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.yibao_pay);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ChargeOrderActivity.this.onBackPressed();
            }
        });

        String chargeUrl = getIntent().getStringExtra("chargeUrl");
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        // The client is attached right after this call, and navigations after that point go
        // through it.
        webView.loadUrl(chargeUrl);

        webView.setWebViewClient(new WebViewClient() {
            // Each link is loaded in this same WebView, and returning true tells the WebView the
            // app has handled it.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                AppLog.e("ChargeOrderActivity  url:" + url, null);
                // This branch covers both outcomes, so success is checked again inside it to
                // decide whether to set the flag.
                if (url.contains("Payment/Success") || url.contains("Payment/Failed")) {
                    Intent intent = new Intent();
                    if (url.contains("Payment/Success")) {
                        intent.putExtra("paymentStatus", true);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }
        });
    }
}
