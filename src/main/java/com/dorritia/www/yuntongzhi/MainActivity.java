/*
 * Hosts the app's main screen, which has three tab fragments behind a fixed indicator, a redirect
 * to login when no username is stored, a background version-update service start, and a double
 * press of Back to quit. onCreate reads preferences first, then builds the pager through init.
 * There MyAdapter supplies both the tab views and the fragments, looked up by the same position
 * index. The static exitTime, shared by every instance, times the two Back presses.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.fragment.ActivityFragment;
import com.dorritia.www.yuntongzhi.fragment.HomeFragment;
import com.dorritia.www.yuntongzhi.fragment.MineFragment;
import com.dorritia.www.yuntongzhi.service.VersionManagerService;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private IndicatorViewPager indicatorViewPager;
	private FixedIndicatorView indicator;
	HomeFragment homeFragment;
	ActivityFragment activityFragment;
	MineFragment mineFragment;
	private MyAdapter adapter;
	private Context context;
	/**
	 * Public static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity activity;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; because it starts at
	 * 0, the first press always shows the hint.
	 */
	private static long exitTime=0;// 双击退出
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context=this;
		activity=this;
		// Called with this context before the static getPrefString read that follows.
		PreferenceUtils.getInstance(context);
		// An empty or absent username (default "") means no stored login, so the login screen is
		// opened and this activity is finished.
		if("".equals(PreferenceUtils.getPrefString("username","")))
		{
			UIHelper.showActivity(context, LoginActivity.class);
			finish();
		}
		init();
		startAppVersionUpdate();	
	}
	//更新版本	
	private void startAppVersionUpdate() {
		Intent intent = new Intent(this, VersionManagerService.class);
		intent.putExtra("tag", "1");
		startService(intent);
	}	
	private void init() {
		SViewPager viewPager = (SViewPager) findViewById(R.id.viewPager);
		indicator = (FixedIndicatorView) findViewById(R.id.indicator);
		// The selected tab text uses main_color and unselected tabs use gray.
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.main_color), Color.GRAY));		
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		
		homeFragment = new HomeFragment();
		activityFragment = new ActivityFragment();
		mineFragment = new MineFragment();
		// This order must match tabNames and tabIcons in MyAdapter, since all three are read by
		// the same position.
		List<Fragment> list=new ArrayList<Fragment>();
		list.add(homeFragment);
		list.add(activityFragment);
		list.add(mineFragment);
		adapter = new MyAdapter(getSupportFragmentManager(), list);
		indicatorViewPager.setAdapter(adapter);
		// Swiping is turned off, so pages change only through the tab indicator.
		viewPager.setCanScroll(false);//去掉滑动切换
		// With only three pages, a limit of 3 keeps every fragment alive, so switching tabs never
		// recreates one.
		viewPager.setOffscreenPageLimit(3);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					System.out.println(System.currentTimeMillis()-exitTime+"==="+ System.currentTimeMillis()+"=="+exitTime);
					// Example: a press at 10000 ms sets exitTime to 10000; a second press at 11500
					// ms gives 1500, not over 2000, so the app exits, while one at 12500 ms only
					// repeats the hint and resets the timer.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						UIHelper.ToastMessage(context, "再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						finish();	
						System.exit(0);
					}
					// Consuming the event keeps the default Back handling from closing the
					// activity on the first press.
					return true;
				}
				break;
			}
			return super.onKeyDown(keyCode, event);
	}
	
	
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter
	{
		/**
		 * The length of three fixes getCount, so the fragment list passed in needs at least three
		 * entries.
		 */
		private String[] tabNames = { "云通知", "资讯中心", "个人中心" };
		private int[] tabIcons = { R.drawable.tab_home,R.drawable.tab_activity,R.drawable.tab_mine };
		private LayoutInflater inflater;
		private List<Fragment> listfragment;

		public MyAdapter(FragmentManager fragmentManager,List<Fragment> listf)
		{
			super(fragmentManager);
			inflater = LayoutInflater.from(getApplicationContext());
			this.listfragment = listf;
		}

		@Override
		public int getCount()
		{
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container)
		{
			// tab_main is inflated only when no recycled view is given; the cast below assumes
			// that layout's root is a TextView.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.tab_main, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setTag(position);
			textView.setText(tabNames[position]);
			// The icon goes in the top slot, which places it above the label.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);

			return textView;
		}

		@Override
		public Fragment getFragmentForPage(int position)
		{
			return listfragment.get(position);
		}
	}
	
	
}
