/*
 * Shows text templates as rows with title, state and content. The edit-name, edit-content and
 * delete buttons of every row share one listener given to the constructor. On every bind each
 * button's tag is set to the row position, so that shared listener can tell which Txt was tapped.
 * A null list is replaced by an empty one.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.Txt;

import java.util.ArrayList;
import java.util.List;

public class TxtTempletAdapter extends BaseAdapter {
	private List<Txt> list;
	private View.OnClickListener listener;
	
	public TxtTempletAdapter(List<Txt> list, View.OnClickListener listener){
		this.list = list;
		// Keeps getCount and getItem from failing when no list is given.
		if(this.list == null) this.list = new ArrayList<Txt>();
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Txt getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TxtHolder holder = null;
		View v = convertView;
		if (!(v != null && v.getTag() != null)) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.listitem_txt, null);
			holder = new TxtHolder(v);
			// All three buttons share one listener, so it must tell them apart by view id and find
			// the row through the tag.
			holder.mEditName.setOnClickListener(listener);
			holder.mDelete.setOnClickListener(listener);
			holder.mEditContent.setOnClickListener(listener);
		} else {
			holder = (TxtHolder) v.getTag();
		}
		holder.setTxt(getItem(position));
		// Tags are set on every bind rather than only at inflation, because a holder can be bound
		// to different positions.
		holder.mEditName.setTag(position);
		holder.mEditContent.setTag(position);
		holder.mDelete.setTag(position);
		return v;
	}

	/**
	 * Holds a row's views and fills them from a Txt; it does not handle clicks itself.
	 */
	private static class TxtHolder{
		
		private View view;
		private TextView mName, mState, mContent;
		private ImageView mStateIndicator;
		
		protected Button mEditName, mEditContent, mDelete;
		private Txt txt;
		
		public TxtHolder(View view){
			this.view = view;
			mName = (TextView)view.findViewById(R.id.name);
			mState = (TextView)view.findViewById(R.id.state);
			mStateIndicator = (ImageView)view.findViewById(R.id.state_indicator);
			mContent = (TextView)view.findViewById(R.id.txt_content);
			
			mEditName = (Button)view.findViewById(R.id.editname);
			mEditContent = (Button)view.findViewById(R.id.edit_content);
			mDelete = (Button)view.findViewById(R.id.delete);
		}
		
		/**
		 * Sets only the text fields; the state indicator and the stored view are not touched here.
		 */
		public void setTxt(Txt txt){
			this.txt = txt;
			mName.setText(txt.getTitle());
			mState.setText(txt.getState());
			mContent.setText(txt.getContent());
		}
		
	}
}
