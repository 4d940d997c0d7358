/*
 * Supplies the home page shortcut grid from two parallel arrays, one label and one icon per cell,
 * inflating grid_item once per cell and rebinding recycled views.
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

/**
 * The home page shortcuts. The order is the one HomeFragment.onItemClick switches on.
 */
public class MyGridAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * img_text and imgs are paired by index and must be equally long: getCount uses img_text, so a
	 * shorter imgs throws on the missing cells. Index 2, for example, gives the third label with
	 * icon_yuyin.
	 */
	public String[] img_text = { "短信发送记录", "充值", "语音列表", "消费明细", "短信回复", "语音明细", "草稿箱", "信息" };
	public int[] imgs = { R.drawable.icon_sms, R.drawable.icon_rech, R.drawable.icon_yuyin,
			R.drawable.icon_detail, R.drawable.ic_sms, R.drawable.ic_voice, R.drawable.ic_dialog_info,
			R.drawable.icon_mess };

	public MyGridAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label, not the icon.
		return img_text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.grid_item_img)).setImageResource(imgs[position]);
		((TextView) convertView.findViewById(R.id.grid_item_text)).setText(img_text[position]);
		return convertView;
	}
}
