/*
 * Lists saved mobile numbers for the voice screen. The static VoiceActivity.state decides on each
 * bind whether a row shows a selection checkbox (state 1) or a delete control (any other value).
 * Checkbox changes go back to the entity's state. Delete removes the record by id from the local
 * Sqlitedata database, and only when that succeeds is the entity removed from the shared list. The
 * list is then refreshed and VoiceActivity.sumtext is called. selectALL and cancelALL set every
 * entity's state and refresh.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.VoiceActivity;
import com.dorritia.www.yuntongzhi.bean.Mobile;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;

import java.util.List;

public class VoicemobileAdapter extends BaseAdapter {
	/**
	 * Holder from the most recent getView; selectALL and cancelALL pass each entity through it
	 * before refreshing.
	 */
	MobileHolder holder = null; 
    private Context context;
    private List<Mobile> list;
    public List<Mobile> getList() {
		return list;
	}

	public VoicemobileAdapter(Context context, List<Mobile> list) {
		this.context = context;
	    this.list = list;
    }
    @Override
    public int getCount() {
	    return list == null ? 0 : list.size();
    }
    @Override
    public Mobile getItem(int position) {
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
			v = inflater.inflate(R.layout.list_item_mobile, null);
			// The holder gets the adapter's own list reference, so its removal on delete shrinks
			// what getCount reports.
			holder = new MobileHolder(context,v,list);
			v.setTag(holder);
			
		} else {
			holder = (MobileHolder) v.getTag();
		}
		holder.setEntity(getItem(position));
		holder.setupEvent();
		return v;
    }
    
    public void selectALL(){
    	for(int i=0;i<list.size();i++){
    		Mobile tmp=list.get(i);
    		tmp.setState(true);
    		holder.setEntity(tmp);
    	}
    	notifyDataSetChanged();
    }
    
    public void cancelALL(){
    	for(int i=0;i<list.size();i++){
    		Mobile tmp=list.get(i);
    		tmp.setState(false);
    		holder.setEntity(tmp);
    	}
    	notifyDataSetChanged();
    }
    
    public class MobileHolder {
    	private Context context;
    	private List<Mobile> list;
    	TextView item_mobile;
    	TextView item_del;
    	
		Mobile mEntity;
		CheckBox item_cb;
		public MobileHolder(Context context,View v,List<Mobile> list) {
			this.list=list;
			this.context=context;
			item_mobile = (TextView) v.findViewById(R.id.item_mobile);
			item_del = (TextView) v.findViewById(R.id.item_del);
			item_cb = (CheckBox) v.findViewById(R.id.item_cb);
		}
		
	    public void setEntity(Mobile Mobile) {
	    	mEntity = Mobile;
	    	setupView();
	    }
	    private void setupView() {
	    	item_cb.setChecked(mEntity.getState());
			item_mobile.setText(mEntity.getMobile());
			// Read on every bind, so after VoiceActivity.state changes, visible rows switch mode
			// only once the adapter is refreshed.
			if(VoiceActivity.state==1){
				item_cb.setVisibility(View.VISIBLE);
				item_del.setVisibility(View.GONE);
			}else{
				item_cb.setVisibility(View.GONE);
				item_del.setVisibility(View.VISIBLE);
			}
		}
	    
	    private void setupEvent(){
	    	item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						mEntity.setState(true);
					}else{
						mEntity.setState(false);
					}
				}
			});
	    	
	    	item_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The database is opened before the delete and closed afterwards whatever the
					// result.
					Sqlitedata db = new Sqlitedata(context);
					db.open();
					Boolean res=db.del_voice_id(mEntity.getId());
					if(res){
						// The list is changed only after the database delete succeeds, so the list
						// and the stored records stay in step.
						list.remove(mEntity);
						// MobileHolder is an inner class, so this refreshes the enclosing adapter.
						notifyDataSetChanged();
						VoiceActivity.sumtext();
					}
					db.close();
				}
			});
	    	
	    }
    }
    
}
