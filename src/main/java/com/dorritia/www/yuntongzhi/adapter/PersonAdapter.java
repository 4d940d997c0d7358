/*
 * Binds each index to a person_list_item row, setting the image from imgs and the text from texts;
 * recycled rows are rebound, not inflated again.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

/** Rows of an icon and a text, paired by index. */
public class PersonAdapter extends BaseAdapter {
	private Context mContext;
	private String[] texts;
	private int[] imgs;

	public PersonAdapter(Context mContext, String[] texts, int[] imgs) {
		this.mContext = mContext;
		// Both arrays are kept by reference, not copied.
		this.texts = texts;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// The count comes from texts alone, so imgs must have at least as many entries or getView
		// throws for the missing ones.
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_list_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.person_img)).setImageResource(imgs[position]);
		((TextView) convertView.findViewById(R.id.person_text)).setText(texts[position]);
		return convertView;
	}
}
