/*
 * Shows SendList records as rows with an id, add time and content, plus detail, resend and clock
 * buttons. Each SendListHolder, stored in the row's tag, binds one record and handles all three
 * buttons in a single onClick chosen by view id. Detail opens SenddetailActivity, and clock opens
 * ClockdateActivity with the record's id, clock time and status. Resend starts no screen; it posts
 * message 900 carrying the id in a Bundle to the Handler given to the constructor. The clock
 * button shows only when getIs_clock is "2".
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.ClockdateActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.SenddetailActivity;
import com.dorritia.www.yuntongzhi.bean.SendList;

import java.util.List;

public class SendlistAdapter extends BaseAdapter {

	private List<SendList> list;

	private String tag;

	/**
	 * Static, so every new adapter replaces it for all holders, including those created by earlier
	 * adapters.
	 */
	private static Context context;

	/**
	 * Receives the resend messages. Being static, it is the handler from the most recent
	 * constructor call.
	 */
	private static Handler mHandle;
	
	public SendlistAdapter(Context context, List<SendList> list, Handler handle) {
		this.list = list;
		SendlistAdapter.context = context;
		SendlistAdapter.mHandle = handle;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SendList getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		SendListHolder holder;
		if (v == null || v.getTag() == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			v = layoutInflater.inflate(R.layout.list_item_sendlist, null);
			holder = new SendListHolder(tag, v);
			v.setTag(holder);
		} else
			holder = (SendListHolder) v.getTag();

		holder.setEntity(getItem(position));
		return v;
	}

	/**
	 * Static, so it reaches the handler only through the outer class's static field. Listeners are
	 * attached once when the row is inflated, and onClick reads mEntity at click time, so a
	 * recycled row acts on the record it now shows.
	 */
	public static final class SendListHolder implements View.OnClickListener {

		SendList mEntity;

		TextView mId;
		TextView mStatus;
		TextView mStime;
		TextView mContent;
		Button mclockbutton;
		Button mdetailbutton;
		Button mresendbutton;

		private String tag;

		public SendListHolder(String tag, View v) {
			this.tag = tag;
			mId = (TextView) v.findViewById(R.id.sid);
			mStime = (TextView) v.findViewById(R.id.stime);
			mContent = (TextView) v.findViewById(R.id.content);
			mclockbutton = (Button) v.findViewById(R.id.clockbutton);
			mdetailbutton = (Button) v.findViewById(R.id.detailbutton);
			mresendbutton = (Button) v.findViewById(R.id.resendbutton);
			mclockbutton.setOnClickListener(this);
			mdetailbutton.setOnClickListener(this);
			mresendbutton.setOnClickListener(this);
		}

		public void setEntity(SendList sendlist) {
			mEntity = sendlist;
			setupView();
		}

		private void setupView() {
			mId.setText(mEntity.getId());
			mStime.setText(mEntity.getAdd_time());
			// getIs_clock must not be null here; "2" shows the clock button and any other value
			// hides it.
			if (mEntity.getIs_clock().equals("2")) {
				mclockbutton.setVisibility(View.VISIBLE);
			} else {
				mclockbutton.setVisibility(View.GONE);
			}
			mContent.setText(mEntity.getcontent());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detailbutton:
				System.out.println(mEntity.getId() + "===" + v.getId());
				v.getContext()
						.startActivity(
								new Intent(v.getContext(),
										SenddetailActivity.class).putExtra(
										"sendid", mEntity.getId()));
				break;
			case R.id.resendbutton:
				// The what value 900 and the key "sendid" are what the handler's owner receives; a
				// change to either must be matched there.
				Message msg = new Message();
				msg.what = 900;
				Bundle bundle = new Bundle();
				bundle.putString("sendid", mEntity.getId());
				msg.setData(bundle);
				mHandle.sendMessage(msg);
				break;
			case R.id.clockbutton:
				System.out.println(mEntity.getId() + "===" + v.getId());
				// ClockdateActivity receives the extras under the keys "sendid", "olddate" and
				// "status".
				v.getContext().startActivity(
						new Intent(v.getContext(), ClockdateActivity.class)
								.putExtra("sendid", mEntity.getId())
								.putExtra("olddate", mEntity.getClock_time()).putExtra("status", mEntity.getStatus()));
				break;
			default:
				break;
			}
		}
	}
}
