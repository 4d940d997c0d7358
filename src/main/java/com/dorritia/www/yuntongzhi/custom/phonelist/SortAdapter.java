/*
 * Adapts the sorted contact list to sort_list_item rows, each with a letter header, name, mobile
 * and checkbox. getView shows the header only when getPositionForSection finds this row as the
 * first of its letter, so the list must already be grouped by sort letter, as PinyinComparator
 * orders it. The checkbox writes straight into the SortModel's state, which keeps the selection
 * across scrolling and row reuse.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;

import java.util.List;

/**
 * Contact rows sorted by letter: the first row of each letter shows the letter above it. The
 * checkbox shows and sets the contact's state.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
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
		final ViewHolder holder;
		if (convertView == null) {
			// A fresh row keeps its child views in a ViewHolder stored as its tag, so recycled
			// rows skip the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.sort_letter);
			holder.name = (TextView) convertView.findViewById(R.id.sort_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.sort_mobile);
			holder.cb = (CheckBox) convertView.findViewById(R.id.sort_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SortModel model = list.get(position);
		String letters = model.getSortLetters();
		// Shows the header only on the first row of each letter. With rows A, A, B, B, position 2
		// is the first B and gets the header while position 3 does not. getPositionForSection
		// scans from the top, so each row bound means a pass over the list.
		if (position == getPositionForSection(letters.charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letters);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		holder.mobile.setText(model.getMobile());
		// The box is set from the model before the listener is replaced. setChecked does not fire
		// an OnClickListener, so binding a recycled row never writes into a model.
		holder.cb.setChecked(model.getState());
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on every bind, closing over the model of the row now
				// shown. A reused checkbox therefore updates the contact it currently displays.
				model.setState(holder.cb.isChecked());
			}
		});
		return convertView;
	}

	/** The first position whose sort letter starts with section, -1 if there is none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView letter;
		TextView name;
		TextView mobile;
		CheckBox cb;
	}
}
