/*
 * Builds a name-entry panel from a layout and reports the outcome to an OnEditBoardClickListener.
 * The sure button reads the text field and calls onSuccess only when the field is non-empty, and
 * otherwise shows a toast. The cancel button calls onCancle. setTitle and setInputHint adjust the
 * panel, and getView hands the inflated view to the caller for display.
 */
package com.dorritia.www.yuntongzhi.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.www.yuntongzhi.R;

public class EditNameView implements View.OnClickListener {
	private View view;

	private TextView mTitle;
	private EditText mName;
	private Button mSure;
	private Button mCancle;
	private OnEditBoardClickListener listener;
	
	/**
	 * 0 means no custom message, and onClick then falls back to the default invalid-name string
	 * resource.
	 */
	private int emptyNotiId=0;

	public EditNameView(Context mContext, OnEditBoardClickListener listener) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		view = mInflater.inflate(R.layout.board_editname, null);
		this.listener = listener;
		mTitle = (TextView) view.findViewById(R.id.title);
		mSure = (Button) view.findViewById(R.id.editname_sure);
		mCancle = (Button) view.findViewById(R.id.editname_cancle);
		mSure.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		mName = (EditText) view.findViewById(R.id.templet_name);
	}

	public void setTitle(String title) {
		// Concatenating with "" makes a null title show as the text "null".
		mTitle.setText("" + title);
	}
	public void setInputHint(String inputHint,int emptyNotiId) {
		mName.setHint(inputHint);
		this.emptyNotiId=emptyNotiId;
	}
	public EditText getInputView(){
		return mName;
	}
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.editname_cancle) {
			if (listener != null)
				listener.onCancle();
		} else if (v.getId() == R.id.editname_sure) {
			String templetName = mName.getText().toString();
			// TextUtils.isEmpty rejects only an empty field, so whitespace such as " " passes and
			// is reported as the name.
			if (TextUtils.isEmpty(templetName)) {
				Toast.makeText(v.getContext(),emptyNotiId==0?R.string._input_validname:emptyNotiId, Toast.LENGTH_SHORT).show();
			} else {
				if (listener != null)
					listener.onSuccess(templetName);
			}
		}

	}

	// 弹出栏上的操作监听
	public static interface OnEditBoardClickListener {

		// 成功后的回调函数
		public void onSuccess(String name);

		// 当取消时执行该事件
		public void onCancle();
	}

	public void onSuccess(String string) {
		System.out.println(string + "------------");
	}
	
	
}
