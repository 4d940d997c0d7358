/*
 * Adapts a list of SortModel search results to rows from search_list_item that show each contact's
 * name and mobile. The list is held by reference, so changes to it show after
 * notifyDataSetChanged. Row ids are simply the positions.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

import java.util.List;

/** Rows of contact search results: name and number. */
public class SearchAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SearchAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled one is given. The two text views are
			// found by id on every call, since no holder is kept.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, null);
		}
		SortModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.search_name)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.search_mobile)).setText(model.getMobile());
		return convertView;
	}
}
