/*
 * Lists VoiceResend entries, where each row shows a mobile number, a result text colored by status
 * and a checkbox bound to the entry's state. A call button opens GridCallActivity for that number.
 * Checkbox changes are written straight back to the entity, so selection survives view recycling
 * and can be read from getList. selectALL and cancelALL set the state of every entity and then
 * refresh the list, so visible checkboxes pick up the new state on the next bind. The adapter
 * keeps the holder from its latest getView call in a field.
 */
package com.dorritia.www.yuntongzhi.adapter;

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
import com.dorritia.www.yuntongzhi.bean.VoiceResend;

import java.util.List;

public class VoiceResendAdapter extends BaseAdapter {
	/**
	 * Holder from the most recent getView; selectALL and cancelALL pass each entity through it
	 * before refreshing.
	 */
	MobHolder holder = null;
    private Context context;
    private List<VoiceResend> list;
    public List<VoiceResend> getList() {
		return list;
	}

	public VoiceResendAdapter(Context context, List<VoiceResend> list) {
		this.context = context;
	    this.list = list;
    }
    @Override
    public int getCount() {
	    return list == null ? 0 : list.size();
    }
    @Override
    public VoiceResend getItem(int position) {
	    return list == null ? null : list.get(position);
    }
    @Override
    public long getItemId(int position) {
	    return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null || v.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.list_item_resend, null);
			holder = new MobHolder(context,v,list);
			v.setTag(holder);
			
		} else {
			holder = (MobHolder) v.getTag();
		}
		// setChecked in setEntity runs while the previous bind's checkbox listener is still
		// attached. That listener writes to mEntity, which already points at the new entity, so it
		// only stores the value being shown.
		holder.setEntity(getItem(position));
		holder.setupEvent();
		return v;
    }
    
    public void selectALL(){
    	for(int i=0;i<list.size();i++){
    		VoiceResend tmp=list.get(i);
    		tmp.setState(true);
    		holder.setEntity(tmp);
    	}
    	// Rebinds all visible rows from the updated entity states.
    	notifyDataSetChanged();
    }
    
    public void cancelALL(){
    	for(int i=0;i<list.size();i++){
    		VoiceResend tmp=list.get(i);
    		tmp.setState(false);
    		holder.setEntity(tmp);
    	}
    	notifyDataSetChanged();
    }
    
    public class MobHolder {
    	private Context context;
    	private List<VoiceResend> list;
    	TextView item_mobile;
    	TextView item_res;
    	Button item_call;
		VoiceResend mEntity;
		CheckBox item_cb;
		public MobHolder(Context context,View v,List<VoiceResend> list) {
			this.list=list;
			this.context=context;
			item_mobile = (TextView) v.findViewById(R.id.item_mobile);
			item_res = (TextView) v.findViewById(R.id.item_res);
			item_call = (Button) v.findViewById(R.id.item_call);
			item_cb = (CheckBox) v.findViewById(R.id.item_cb);
		}
		
	    public void setEntity(VoiceResend Mob) {
	    	mEntity = Mob;
	    	setupView();
	    }
	    private void setupView() {
	    	item_cb.setChecked(mEntity.getState());
			item_mobile.setText(mEntity.getMobile());
	    	item_res.setText(mEntity.getRes());
			// Status 1 colors the result blue; statuses 2 and 3 both color it red.
			switch(mEntity.getStatus()){
				case 1: item_res.setTextColor(Color.rgb(86, 193, 247));break;
				case 2: item_res.setTextColor(Color.rgb(255, 0, 0));break;
				case 3: item_res.setTextColor(Color.rgb(255, 0, 0));break;
			}
		}
	    
	    private void setupEvent(){
	    	item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Keeps the entity state in step with the checkbox so the choice survives
					// recycling.
					if(isChecked){
						mEntity.setState(true);
					}else{
						mEntity.setState(false);
					}
				}
			});
	    	
	    	item_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens GridCallActivity with the number under "mobileNum".
					String mobilestr=mEntity.getMobile();
			    	Intent intent=new Intent();
			    	intent.setClass(context,GridCallActivity.class);
			    	intent.putExtra("mobileNum",mobilestr);
			    	context.startActivity(intent);
				}
			});
	    	
	    }
    }
    
}
