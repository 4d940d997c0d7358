/*
 * Loads the page named by the url extra into an embedded WebView under a header showing the title
 * extra; a tap on the header image closes the screen.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a web page: extras "url" and "title".
 */
public class BasewebActivity extends Activity implements View.OnClickListener {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseweb);
		((TextView) findViewById(R.id.headtext)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.headimg).setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
