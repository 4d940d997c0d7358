/*
 * Stand-in for the Alipay payment screen (billing): there is no payment service here. It shows the
 * order it is given and answers that the order is not paid.
 */
package com.dorritia.www.yuntongzhi.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.util.UIHelper;

/**
 * Reads the billno, feecount and note extras once in onCreate; Java string concatenation shows a
 * missing billno or feecount as the word null.
 */
public class PayDemoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paydemo);
		((TextView) findViewById(R.id.headtext)).setText("支付宝支付");
		((TextView) findViewById(R.id.billno)).setText("订单号：" + getIntent().getStringExtra("billno"));
		((TextView) findViewById(R.id.feecount)).setText("金额：" + getIntent().getStringExtra("feecount") + " 元");
		((TextView) findViewById(R.id.note)).setText(getIntent().getStringExtra("note"));
		findViewById(R.id.headimg).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The pay button writes the unpaid result line and a toast and keeps the screen open; a
		// click on any other listened view, here only the header image, closes it.
		if (v.getId() == R.id.pay_btn) {
			((TextView) findViewById(R.id.result)).setText("支付未完成：订单未支付");
			UIHelper.ToastMessage(this, "支付未完成");
		} else {
			finish();
		}
	}
}
