/*
 * Shows SendList records as rows with an id, add time and a text line, plus detail and clock
 * buttons, using a view holder kept in each row's tag. The text line shows the title when getstype
 * is "2" and the content otherwise. Detail opens SendvoicedetailActivity with the record id under
 * "sendid". Clock, shown only when getIs_clock is "2", opens ClockdateActivity with the id, clock
 * time and status. onClick picks the action by the clicked view's id and does nothing for any
 * other id.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.ClockdateActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.SendvoicedetailActivity;
import com.dorritia.www.yuntongzhi.bean.SendList;

import java.util.List;

public class SendvoicelistAdapter extends BaseAdapter {

	private List<SendList> list;

	private String tag;

	/**
	 * The tag is handed to each holder as rows are inflated.
	 */
	public SendvoicelistAdapter(List<SendList> list, String tag) {
		this.list = list;
		this.tag = tag;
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
		// A recycled view with no tag is inflated afresh, as if no view had been passed in.
		if (v == null || v.getTag() == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			v = layoutInflater.inflate(R.layout.list_item_sendvoicelist, null);
			holder = new SendListHolder(tag, v);
			v.setTag(holder);
		} else
			holder = (SendListHolder) v.getTag();

		// Rebinding on every call makes a recycled row show, and act on, the record at this
		// position.
		holder.setEntity(getItem(position));
		return v;
	}

	/**
	 * Listeners are attached once per inflated row; onClick reads mEntity at click time, so a
	 * recycled row acts on the record it currently shows.
	 */
	public static final class SendListHolder implements View.OnClickListener{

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

		public void setEntity(SendList SendList) {
			mEntity = SendList;
			setupView();
		}

		private void setupView() {
			mId.setText(mEntity.getId());
			mStime.setText(mEntity.getAdd_time());
			// getIs_clock must not be null; only "2" shows the clock button.
			if (mEntity.getIs_clock().equals("2")) {
				mclockbutton.setVisibility(View.VISIBLE);
			} else {
				mclockbutton.setVisibility(View.GONE);
			}
			//stype为2时显示title
			if(mEntity.getstype().equals("2")){
				mContent.setText(mEntity.getTitle());
			}else{
				mContent.setText(mEntity.getcontent());
			}
		}

		@Override
		public void onClick(View v) {
			// The detail and clock cases each print the record id and the view id to standard
			// output before starting their activity.
			switch (v.getId()) {
			case R.id.detailbutton:
				System.out.println(mEntity.getId() + "===" + v.getId());
				v.getContext()
						.startActivity(
								new Intent(v.getContext(),
										SendvoicedetailActivity.class).putExtra(
										"sendid", mEntity.getId()));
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
