/*
 * Shows three list fragments in a swipeable pager under a three-button radio group and keeps the
 * two in step. Swiping to a page checks the matching button, and checking a button moves the pager
 * to the matching page. Pages 0, 1 and 2 pair with radiobutton1, 2 and 3. The header button closes
 * the screen.
 */
package com.dorritia.www.yuntongzhi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.adapter.ViewPagerFragmentAdapter;
import com.dorritia.www.yuntongzhi.fragment.BuylistFragment;
import com.dorritia.www.yuntongzhi.fragment.CalllistFragment;
import com.dorritia.www.yuntongzhi.fragment.SmslistFragment;

import java.util.ArrayList;
import java.util.List;

public class FeeitemActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private Button headimg = null;
	private TextView headtext = null;

	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	private ViewPager viewPager;
	private SmslistFragment fragmentsmslist;
	private CalllistFragment fragmentcalllist;
	private BuylistFragment fragmentbuylist;

	private ViewPagerFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feeitem);

		headimg = (Button) findViewById(R.id.headimg);
		headtext = (TextView) findViewById(R.id.headtext);

		headimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		headtext.setText("账单");

		fragmentsmslist = new SmslistFragment();
		fragmentcalllist = new CalllistFragment();
		fragmentbuylist = new BuylistFragment();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// This listener covers the pager-to-buttons direction. Checking a button fires
		// onCheckedChanged, which finds the pager already on this page and does nothing, so the
		// two listeners do not loop.
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						switch (position) {
						case 0:
							if (!button1.isChecked()) {
								button1.setChecked(true);
							}
							break;
						case 1:
							if (!button2.isChecked()) {
								button2.setChecked(true);
							}
							break;
						case 2:
							if (!button3.isChecked()) {
								button3.setChecked(true);
							}
							break;
						default:
							break;
						}
					};

				});
		// The list order sets the page indices: the SMS list is at 0, the call list at 1 and the
		// buy list at 2, matching the three radio buttons.
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(fragmentsmslist);
		list.add(fragmentcalllist);
		list.add(fragmentbuylist);

		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),
				list);

		viewPager.setAdapter(adapter);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The activity itself handles button changes; see onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);
		button1 = (RadioButton) findViewById(R.id.radiobutton1);
		button2 = (RadioButton) findViewById(R.id.radiobutton2);
		button3 = (RadioButton) findViewById(R.id.radiobutton3);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This handles the buttons-to-pager direction. It maps the checked id to page 0, 1 or 2 and
	 * moves only if the pager is elsewhere. An unknown id is ignored.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radiobutton1) {
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
		} else if (checkedId == R.id.radiobutton2) {
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
		} else if (checkedId == R.id.radiobutton3) {
			if (viewPager.getCurrentItem() != 2) {
				viewPager.setCurrentItem(2);
			}
		}
	}
}
