/*
 * Shows the help layout under the title 常见问题 and closes when the header button is tapped.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HelpActivity extends Activity implements View.OnClickListener{
	private TextView headtext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
		headtext = (TextView) findViewById(R.id.headtext);
		findViewById(R.id.headimg).setOnClickListener(this);
		headtext.setText("常见问题");
	}

	/**
	 * Only the header button is registered, so any other id falls to the no-op default.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.headimg:
			finish();
			break;
		default:
			break;
		}
	}

}
