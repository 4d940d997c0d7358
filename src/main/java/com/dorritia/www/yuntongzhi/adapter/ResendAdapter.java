/*
 * Shows a list of Resend records as rows with a checkbox, a mobile number, a result text and a
 * call button, and lets the user tick rows or select or clear them all. Each row's MobHolder, kept
 * in the view tag, binds one Resend and writes checkbox changes back into that record's state, so
 * the list that getList returns carries the selection. The type string chosen at construction
 * decides the result text: getRes for the empty default, nothing for "draft", and getResvoice for
 * any other value. Status 1 colours the result blue, and status 2 or 3 colours it red.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.GridCallActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.Resend;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ResendAdapter extends BaseAdapter {

	private List<Resend> list;

	private Context context;

	/**
	 * Set to the holder of the row that getView bound most recently; selectALL and cancelALL also
	 * pass records to it.
	 */
	MobHolder holder = null;

	/**
	 * Empty unless the three-argument constructor sets it. setupView calls equals on it, so it
	 * must not be null.
	 */
	private String type="";

	public ResendAdapter(Context context, List<Resend> list) {
		this.context = context;
		this.list = list;
	}
	
	public ResendAdapter(Context context, List<Resend> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}
	
	public List<Resend> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Resend getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view with no tag is treated as if there were no view, and a fresh one is
		// inflated.
		if (v == null || v.getTag() == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			v = layoutInflater.inflate(R.layout.list_item_resend, null);
			holder = new MobHolder(context, v, list);
			v.setTag(holder);
		} else
			holder = (MobHolder) v.getTag();

		// setEntity runs before setupEvent. Any listener left from an earlier bind reads mEntity
		// when it fires, so the checkbox update writes the new record's own state back to it.
		holder.setEntity(getItem(position));
		holder.setupEvent();
		return v;
	}

	/**
	 * Marks every record checked; notifyDataSetChanged then rebinds the visible rows so their
	 * checkboxes show the new state.
	 */
	public void selectALL() {
		for (int i = 0; i < list.size(); i++) {
			Resend tmp = list.get(i);
			tmp.setState(true);
			holder.setEntity(tmp);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every record's state, then rebinds the visible rows the same way selectALL does.
	 */
	public void cancelALL() {
		for (int i = 0; i < list.size(); i++) {
			Resend tmp = list.get(i);
			tmp.setState(false);
			holder.setEntity(tmp);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's widgets and the Resend that row currently shows; the context is used to
	 * start the call screen.
	 */
	public class MobHolder {

		Resend mEntity;

		TextView item_mobile;
		TextView item_res;
		Button item_call;

		CheckBox item_cb;

		private List<Resend> list;
		private Context context;

		public MobHolder(Context context, View v, List<Resend> list) {
			this.list = list;
			this.context = context;

			item_mobile = (TextView) v.findViewById(R.id.item_mobile);
			item_res = (TextView) v.findViewById(R.id.item_res);
			item_call = (Button) v.findViewById(R.id.item_call);
			item_cb = (CheckBox) v.findViewById(R.id.item_cb);
		}

		public void setEntity(Resend Mob) {
			mEntity = Mob;
			setupView();
		}

		@SuppressLint("ResourceAsColor")
		private void setupView() {
			// The checkbox is set from the record on every bind, so a recycled row does not carry
			// over the previous record's tick.
			item_cb.setChecked(mEntity.getState());
			item_mobile.setText(mEntity.getMobile());
			if(type.equals("")){
				item_res.setText(mEntity.getRes());
				item_res.setVisibility(View.VISIBLE);
			}else if(type.equals("draft")){
				item_res.setVisibility(View.GONE);
			}else {
				item_res.setText(mEntity.getResvoice());
				item_res.setVisibility(View.VISIBLE);
			}
			// Other status values leave the text colour as it was, which in a recycled row is the
			// colour from the record shown before.
			switch (mEntity.getStatus()) {
			case 1:
				item_res.setTextColor(Color.rgb(86, 193, 247));
				break;
			case 2:
				item_res.setTextColor(Color.rgb(255, 0, 0));
				break;
			case 3:
				item_res.setTextColor(Color.rgb(255, 0, 0));
				break;
			}
		}

		private void setupEvent() {
			// Toggling the checkbox stores the new value in whichever record the row shows at that
			// moment.
			item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mEntity.setState(true);
					} else {
						mEntity.setState(false);
					}
				}
			});
			// Opens GridCallActivity with the record's number under "mobileNum".
			item_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mobilestr = mEntity.getMobile();
					Intent intent = new Intent();
					intent.setClass(context, GridCallActivity.class);
					intent.putExtra("mobileNum", mobilestr);
					context.startActivity(intent);
				}
			});
		}
	}
}
