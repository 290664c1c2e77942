/*
 * Shows a web app in a WebView, titled with the intent's "webname" extra and loading its "weburl"
 * extra.
 */
package com.example.scalcontact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.tool.SysApplication;

/**
 * 显示网页应用
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		SysApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("webname"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// Scripts are off by default in a WebView; pages that depend on them need this.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links clicked in the page load inside this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
