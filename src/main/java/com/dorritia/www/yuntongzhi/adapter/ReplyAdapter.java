/*
 * Shows a list of reply records, each a string map, as list rows with content, mobile number and
 * timestamp, plus an SMS button and a call button in each row. getView reuses a row's view holder
 * kept in the view tag, fills the text from the map at the row's position, and rebinds both
 * buttons on every call so a click reads the number of the row shown at that moment. The SMS
 * button opens a messaging screen addressed to that number with an empty body, and the call button
 * opens GridCallActivity.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.GridCallActivity;
import com.dorritia.www.yuntongzhi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplyAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	/**
	 * Each map is read by the keys "content", "mobile" and "stime", and a missing key gives null
	 * text. getCount reads this list's size, so it must be non-null.
	 */
	private ArrayList<HashMap<String, String>> listItems;

	/**
	 * Kept so the button handlers can start activities.
	 */
	private Context context;

	public ReplyAdapter(Context context,
			ArrayList<HashMap<String, String>> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds a row's widgets, found once per inflated view, so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ListItemView {
		public TextView content;
		public TextView mobile;
		public TextView stime;
		public Button smsbutton;
		public Button callbutton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder stored as the tag; otherwise the holder stored here is read back.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.list_item_reply, null);

			listItemView.content = (TextView) convertView
					.findViewById(R.id.item_content);
			listItemView.mobile = (TextView) convertView
					.findViewById(R.id.item_mobile);
			listItemView.stime = (TextView) convertView
					.findViewById(R.id.item_timestamp);

			listItemView.smsbutton = (Button) convertView
					.findViewById(R.id.smsbutton);
			listItemView.callbutton = (Button) convertView
					.findViewById(R.id.callbutton);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.content.setText(listItems.get(position).get("content"));
		listItemView.mobile.setText(listItems.get(position).get("mobile"));
		listItemView.stime.setText(listItems.get(position).get("stime"));
		// Listeners are replaced on every bind because a recycled row may now show another
		// position; the captured position picks which map is read at click time.
		listItemView.smsbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobilestr = listItems.get(position).get("mobile");
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW);

				intent.putExtra("address", mobilestr);
				intent.putExtra("sms_body", "");
				// This MIME type sends the intent to the platform messaging app, "address" fills
				// in the recipient, and "sms_body" starts the text empty.
				intent.setType("vnd.android-dir/mms-sms");
				context.startActivity(intent);
			}
		});
		listItemView.callbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobilestr = listItems.get(position).get("mobile");
				Intent intent = new Intent();
				// Calls go through GridCallActivity, with the number under the key "mobileNum".
				intent.setClass(context, GridCallActivity.class);
				intent.putExtra("mobileNum", mobilestr);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
