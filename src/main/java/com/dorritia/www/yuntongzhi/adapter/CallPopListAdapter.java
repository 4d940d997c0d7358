/*
 * Shows a single-choice list in which each row displays an entry from three parallel arrays: a
 * text, a mnemonic and a hidden value. Each row also has a radio button. Clicking a radio button
 * stores its position as the selection and redraws the list so that only that row stays checked.
 * It then sends the supplied handler a message with what set to 100 and arg1 set to the position.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

public class CallPopListAdapter extends BaseAdapter{
	private Context context;
	private String[] arr1;//内容数组
	private String[] arr2;//助记符号
	private String[] arr3;//隐藏的值
	/**
	 * index is the only selection state: each bound row takes its checked flag from it rather than
	 * from the recycled view.
	 */
	private int index,mPosition;
	private Handler handler;

	/**
	 * checkedIndex is the position checked at first; a value outside 0..count-1 leaves every row unchecked.
	 */
	public CallPopListAdapter(Context context,String[] array1,String[] array2,String[] array3,Handler handler,int checkedIndex) {
		this.arr1=array1;
		this.arr2=array2;
		this.arr3=array3;
		this.handler=handler;
		this.index=checkedIndex;
		this.context=context;
	}

	public int getCount() {
		// The row count comes from arr1 alone, so arr2 and arr3 need at least as many entries, or
		// getView throws for the extra positions.
		return arr1.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			//把call_pop_list_item布局加载到convertView中
			convertView = LayoutInflater.from(this.context).inflate(R.layout.call_pop_list_item, null);
			holder.mMouth = (TextView) convertView.findViewById(R.id.tv_call_mouth);
			holder.mHide= (TextView) convertView.findViewById(R.id.tv_call_hide);
			holder.mExplain = (TextView) convertView.findViewById(R.id.tv_call_xeplain);
			holder.mRadio = (RadioButton) convertView.findViewById(R.id.rb_call_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mExplain.setText(arr1[position]);
		holder.mMouth.setText(arr2[position]);
		holder.mHide.setText(arr3[position]);
		holder.mRadio.setChecked(index == position);// 一开始的时候Holer里面的radioButton内容，主要为了下拉的时候Item不会出现乱选和混乱的问题
		// A new listener is set on every bind, so the captured position matches the row's current
		// data rather than the position the view was first inflated for.
		holder.mRadio.setOnClickListener(new View.OnClickListener() {// 当RadioButton在点击的时候，效果和像列表项点击一样
			public void onClick(View v) {
				// index is set before notifyDataSetChanged so the redraw unchecks every other row.
				// For example, clicking row 2 while index is 0 clears row 0.
				index = position;
				notifyDataSetChanged();
				Message msg =handler.obtainMessage();
				msg.arg1=position;
				msg.what=100;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mExplain;
		TextView mMouth;
		TextView mHide;
		RadioButton mRadio;
	}
}
