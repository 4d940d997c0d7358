/*
 * Shows the contact layout under its header title; a tap on the header image, the only view given
 * a listener, closes the screen.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Contact-us page.
 */
public class LinkActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link);
		((TextView) findViewById(R.id.headtext)).setText("联系我们");
		findViewById(R.id.headimg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
