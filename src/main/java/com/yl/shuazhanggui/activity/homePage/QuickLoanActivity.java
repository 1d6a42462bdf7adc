/*
 * Shows a page in a WebView with the title extra as its heading, plus an optional close button.
 */
package com.yl.shuazhanggui.activity.homePage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;

/**
 * Page viewer: loads the "url" extra under the "title" extra; "btn" adds a close button.
 */
public class QuickLoanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_loan);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The url extra is loaded only when Source equals "url"; otherwise the view stays empty.
        if ("url".equals(getIntent().getStringExtra("Source"))) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
        View agree = findViewById(R.id.agree);
        // Unless btn is true, the button is left as the layout sets it and gets no listener.
        if (getIntent().getBooleanExtra("btn", false)) {
            agree.setVisibility(View.VISIBLE);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
