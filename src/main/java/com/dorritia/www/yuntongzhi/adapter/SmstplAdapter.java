/*
 * Binds a list of SMS template entities to list rows, each row showing the content, the reason,
 * the last time and a colored review status label. Taps on a row's edit and delete buttons are not
 * handled here; they become Messages sent to the Handler passed to the constructor, what 700 for
 * edit and 800 for delete. Each inflated view is tagged with its SmstplHolder, so recycled views
 * skip inflation and view lookup. Each bind calls setEntity before setAction, so the holder always
 * knows which entity its buttons refer to.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.Smstpl;

import java.util.List;

public class SmstplAdapter extends BaseAdapter {
	private Context context;
    private List<Smstpl> list;
    /**
     * Static, so every SmstplAdapter instance and every holder sends to the Handler from the most
     * recent constructor call.
     */
    private static Handler mHandle;
    public List<Smstpl> getList() {
		return list;
	}

	public SmstplAdapter(Context context, List<Smstpl> list, Handler mHandle) {
		this.context = context;
	    this.list = list;
	    SmstplAdapter.mHandle=mHandle;
    }
    @Override
    public int getCount() {
	    // A null list is shown as an empty list rather than throwing.
	    return list == null ? 0 : list.size();
    }
    @Override
    public Smstpl getItem(int position) {
	    return list == null ? null : list.get(position);
    }
    @Override
    public long getItemId(int position) {
	    return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	SmstplHolder holder = null;
		View v = convertView;
		// A recycled view without a tag is treated like no view and inflated afresh.
		if (convertView == null || v.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.list_item_smstpl, null);
			holder = new SmstplHolder(context,v);
			v.setTag(holder);
		} else {
			holder = (SmstplHolder) v.getTag();
		}
		// The click listeners read mEntity when tapped, so after this rebind they report the
		// entity now at this position.
		holder.setEntity(getItem(position));
		holder.setAction();
		return v;
    }
    public static final class SmstplHolder {
    	private Context context;
    	TextView smscon;
    	TextView sid;
    	TextView reason;
    	TextView lasttime;
    	Button pass;
    	Button delbutton;
    	Button editbutton;
		Smstpl mEntity;
		public SmstplHolder(Context context,View v) {
			this.context=context;
			smscon = (TextView) v.findViewById(R.id.smscon);
			reason = (TextView) v.findViewById(R.id.reason);
			lasttime = (TextView) v.findViewById(R.id.lasttime);
			pass = (Button) v.findViewById(R.id.pass);
			editbutton = (Button) v.findViewById(R.id.editbutton);
			delbutton = (Button) v.findViewById(R.id.delbutton);
		}
		
	    public void setEntity(Smstpl smstpl) {
	    	mEntity = smstpl;
	    	setupView();
	    }
	    private void setupView() {
			smscon.setText(mEntity.getContent());
	    	reason.setText(mEntity.getReason());
			lasttime.setText(mEntity.getLast_time());
			// The status code picks the label color: "2" is shown in red, "1" in main_color, and
			// any other value gets the third label in text_color; equals is called on the value,
			// so it must not be null.
			if(mEntity.getIs_pass().equals("2"))
			{
				pass.setText("未通过");
			    pass.setTextColor(context.getResources().getColor(R.color.red)); 
			}
			else if(mEntity.getIs_pass().equals("1"))
			{
				pass.setText("已通过");
				pass.setTextColor(context.getResources().getColor(R.color.main_color)); 
			}else{
				pass.setText("审核中");
				pass.setTextColor(context.getResources().getColor(R.color.text_color)); 
			}
		}
	    
	    public void setAction(){
	    	
	    	editbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// The receiving Handler tells edit from delete by what, 700 here, and reads
					// id, content and signature from the Bundle.
					msg.what=700;
					bundle.putString("id", mEntity.getId());
					bundle.putString("content", mEntity.getContent());
					bundle.putString("signature", mEntity.getSignature());
					msg.setData(bundle);
					mHandle.sendMessage(msg);
				}
			});
	    	
	    	delbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what=800;
					// Delete passes only the id, under the key "sendid" rather than "id".
					bundle.putString("sendid", mEntity.getId());
					msg.setData(bundle);
					mHandle.sendMessage(msg);
				}
			});
	    }
    }
    
}
