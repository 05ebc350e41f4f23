/*
 * Shows the intent's "title" above a WebView with JavaScript on that loads the intent's "url", and
 * registers no bridge handlers.
 */
package com.ixdalio.clinic.jsmodel;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdalio.clinic.R;

/**
 * openUrlInApp: extra "title" over a plain web view (no bridge) of extra "url".
 */
public class EmptyActivity extends MNBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mn_activity_empty);
		((TextView) findViewById(R.id.mn_empty_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = findViewById(R.id.mn_empty_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a bare WebViewClient keeps link navigation inside this view instead of handing
		// it to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
