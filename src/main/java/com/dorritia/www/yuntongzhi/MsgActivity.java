/*
 * Lists messages stored in the local SQLite helper and reloads them on pull-to-refresh. findall
 * turns each cursor row into a Msg through msgparse and installs a fresh adapter. The header
 * button toggles a selection mode: it shows or hides the groupbt bar and calls selectALL or
 * cancelALL on the adapter. The list field backs the adapter and is cleared and refilled on each
 * load.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.adapter.MsgAdapter;
import com.dorritia.www.yuntongzhi.bean.Msg;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MsgActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	private Button headbutton=null;
	private Button headimg=null;
	private TextView headtext=null;
	private Context context = null;
	private ListView listview;
	private SwipeRefreshLayout refresh_container;
	private List<Msg> list;
	private MsgAdapter mAdapter;
	private LinearLayout groupbt;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.msg);
		initview();	
	}	

	private void initview(){
		context = MsgActivity.this;
		headimg=(Button)findViewById(R.id.headimg);
    	headtext=(TextView)findViewById(R.id.headtext);
    	headbutton=(Button)findViewById(R.id.headbutton);
    	headtext.setText("消息");
    	headbutton.setText("删除");
    	headbutton.setPadding(0, 0, 10, 0);
    	headbutton.setVisibility(View.VISIBLE);   	    	
    	refresh_container = (SwipeRefreshLayout) this.findViewById(R.id.refresh_container);
    	listview = (ListView) this.findViewById(R.id.listview);
    	groupbt = (LinearLayout) this.findViewById(R.id.groupbt);
    	list = new ArrayList<Msg>();
    	headimg.setOnClickListener(this);
    	headbutton.setOnClickListener(this);
    	refresh_container.setOnRefreshListener(this);
    	// Loading here creates mAdapter, which the header button handler uses.
    	findall();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{		
			case R.id.headimg:
				finish();
				break;
			case R.id.headbutton:
				// The visibility of groupbt acts as the mode flag: GONE means normal view, so a
				// click enters selection mode; any other state leaves it.
				if(groupbt.getVisibility()==View.GONE)
				{
					headbutton.setText("取消");
					groupbt.setVisibility(View.VISIBLE);
					mAdapter.selectALL();
				}else
				{
					headbutton.setText("删除");
					groupbt.setVisibility(View.GONE);
					mAdapter.cancelALL();
				}
				break;
		}
	}
	public void findall(){
		List<Msg> data=new ArrayList<Msg>();	
		Sqlitedata db=new Sqlitedata(this);
		db.open();
		Cursor cursor=db.find_msg();
		// An empty cursor skips the loop, leaving an empty list, and a fresh adapter is still
		// installed.
		int totalrs=cursor.getCount();
		HashMap<String,String> map;
		if(totalrs>0){
            cursor.moveToFirst();
            for(int i=0;i<totalrs;i++){
            	map=new HashMap<String,String>();
            	// Columns are read by position (0 id, 1 content, 2 add_time), so find_msg must
            	// return them in that order.
            	map.put("id", cursor.getString(0));
            	map.put("content",cursor.getString(1));
            	map.put("add_time",cursor.getString(2));
            	// A row whose parsing throws JSONException is logged and skipped, so the list can
            	// be shorter than the cursor.
            	try {
            		Msg sl=msgparse(map);
					data.add(sl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	cursor.moveToNext();
        	}
        }
		list.clear();
		list.addAll(data);
		// A new adapter is built on every load, and every item arrives with state false from
		// msgparse.
		mAdapter = new MsgAdapter(context, list);
		this.listview.setAdapter(mAdapter);
		cursor.close();
		db.close();
	}
	private Msg msgparse(HashMap<String,String> map) throws JSONException{
		Msg sl = new Msg();
		sl.setId(map.get("id"));
		sl.setContent(StringUtils.format_mobile(map.get("content")));		
		sl.setAdd_time(StringUtils.formattime(map.get("add_time")));
		sl.setState(false);
		return sl;
	}
	@Override
	public void onRefresh() {
		findall();
		// Loading runs synchronously, so the refresh spinner is stopped as soon as findall
		// returns.
		refresh_container.setRefreshing(false);        
	}
}
