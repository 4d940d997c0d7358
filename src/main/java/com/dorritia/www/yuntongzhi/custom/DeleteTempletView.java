/*
 * Inflates a two-button confirmation layout and passes its clicks to an
 * EditNameView.OnEditBoardClickListener. The sure button calls onSuccess, the cancel button calls
 * onCancle, and with no listener a click does nothing.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorritia.www.yuntongzhi.R;

public class DeleteTempletView implements View.OnClickListener{
	
	private View view;
	
	private EditNameView.OnEditBoardClickListener listener;
	
	public DeleteTempletView(Context mContext,EditNameView.OnEditBoardClickListener listener) {
		LayoutInflater mInflater=LayoutInflater.from(mContext);
		// Inflated without a parent, so the caller must add getView's result to a container
		// itself.
		view=mInflater.inflate(R.layout.board_deletetemplet,null);
		this.listener=listener;
		
		view.findViewById(R.id.delete_sure).setOnClickListener(this);
		view.findViewById(R.id.delete_cancle).setOnClickListener(this);
	}

	public View getView() {
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.delete_cancle){
			if(listener!=null) listener.onCancle();
		}else if(v.getId()==R.id.delete_sure){
			// No name is entered here, so an empty string fills the parameter that the shared
			// listener type requires.
			if(listener!=null) listener.onSuccess("");
		}
		
	}

}
