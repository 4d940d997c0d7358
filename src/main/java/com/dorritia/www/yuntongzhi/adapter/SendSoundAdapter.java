/*
 * Shows ListItemSendSound entries as numbered rows, each with a phone number and a delete button.
 * Row numbers count from one plus an offset set through setStartNumber. Delete clears the number
 * both on screen and in the entry itself, and the button is hidden whenever a row is bound to an
 * entry with no number.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.ListItemSendSound;

import java.util.ArrayList;
import java.util.List;

public class SendSoundAdapter extends BaseAdapter {

	private List<ListItemSendSound> list;

	/**
	 * Offset added to each row's one-based position; zero unless setStartNumber is called.
	 */
	private int mStartNumber;

	/**
	 * notifyDataSetChanged rebinds the visible rows so the new numbering shows at once.
	 */
	public void setStartNumber(int startNumber) {
		mStartNumber = startNumber;
		notifyDataSetChanged();
	}

	public SendSoundAdapter(List<ListItemSendSound> list) {
		this.list = list;
		// A null list is replaced by an empty one, so getCount and getItem never meet null.
		if (this.list == null) {
			this.list = new ArrayList<ListItemSendSound>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListItemSendSound getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;
		if (v==null||v.getTag()==null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listitem_sendsound, null);
			holder=new Holder(v);
			v.setTag(holder);
		}else {
			holder=(Holder) v.getTag();
		}

		ListItemSendSound sound = getItem(position);
		// Example: position 0 with a start number of 10 displays 11.
		holder.setSound(position + 1 + mStartNumber, sound);
		return v;
	}

	/**
	 * Static, so it keeps no reference to the adapter. It registers itself as the delete listener
	 * once and acts on whichever entry the latest setSound gave it.
	 */
	private static final class Holder implements View.OnClickListener {

		private TextView mIndex;
		private TextView mPhoneNumber;
		private ImageButton mDelete;
		private ListItemSendSound sound;

		public Holder(View view) {
			mIndex = (TextView) view.findViewById(R.id.index);
			mPhoneNumber = (TextView) view.findViewById(R.id.phonenumber);
			mDelete = (ImageButton) view.findViewById(R.id.delete);
			mDelete.setOnClickListener(this);
		}

		public void setSound(int index, ListItemSendSound sound) {
			this.sound = sound;
			mIndex.setText("" + index);
			mPhoneNumber.setText(sound.getPhoneNumber());
			// TextUtils.isEmpty treats null and "" alike, so either one hides the delete button.
			if (TextUtils.isEmpty(sound.getPhoneNumber())) {
				mDelete.setVisibility(View.GONE);
			} else {
				mDelete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// Only setSound changes the button's visibility, so after this it stays visible until
			// the row is bound again.
			mPhoneNumber.setText("");
			sound.setPhoneNumber("");
		}

	}
}
