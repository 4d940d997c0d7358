/*
 * Lists Draft records, each row showing the id, time, content and mobile numbers. A detail button
 * toggles whether the numbers are visible, and a resend button reports the draft to a handler. The
 * expanded state lives on each Draft, so setupView restores it when a recycled row is rebound.
 * Resend posts a message with what set to 900 and a Bundle holding "id" and "mobiles". It goes to
 * the static mHandle, which the static holder reads.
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
import com.dorritia.www.yuntongzhi.bean.Draft;

import java.util.List;

public class DraftAdapter extends BaseAdapter {

    private List<Draft> list;
    private static Context context;
    /**
     * mHandle is static so the static DraftHolder can reach it without an adapter reference.
     * Constructing another DraftAdapter replaces the handler for every existing holder.
     */
    private static Handler mHandle;

    public DraftAdapter(Context mContext, List<Draft> list, Handler handle) {
        this.list = list;
        context = mContext;
        mHandle = handle;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Draft getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DraftHolder holder;
        // A recycled view without a tag is inflated again, so every row carries a DraftHolder.
        if (convertView == null || v.getTag() == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_draft, null);
            holder = new DraftHolder(v);
            v.setTag(holder);
        } else {
            holder = (DraftHolder) v.getTag();
        }
        holder.setEntity(getItem(position));
        return v;
    }

    /**
     * One holder exists per inflated row. It listens to both of its buttons and tells them apart
     * by view id in onClick.
     */
    public static final class DraftHolder implements View.OnClickListener {
        TextView mId;
        TextView mStime;
        TextView mContent;
        TextView mMobiles;
        Button mdetailbutton;
        Button mresendbutton;

        Draft mEntity;

        public DraftHolder(View v) {
            mId = (TextView) v.findViewById(R.id.sid);
            mStime = (TextView) v.findViewById(R.id.stime);
            mContent = (TextView) v.findViewById(R.id.content);
            mMobiles = (TextView) v.findViewById(R.id.mobiles);
            mdetailbutton = (Button) v.findViewById(R.id.detailbutton);
            mresendbutton = (Button) v.findViewById(R.id.resendbutton);
            mdetailbutton.setOnClickListener(this);
            mresendbutton.setOnClickListener(this);
        }

        public void setEntity(Draft draft) {
            // mEntity is replaced on each bind, so button clicks act on the draft that the row
            // currently shows.
            mEntity = draft;
            setupView();
        }

        private void setupView() {
            mId.setText(mEntity.getId());
            mStime.setText(mEntity.getAdd_time());
            mContent.setText(mEntity.getContent());
            mMobiles.setText(mEntity.getMobiles());
            // Visibility follows the draft's state flag, so a draft expanded earlier is still
            // expanded when its row scrolls back in.
            if (mEntity.getState()) {
                mMobiles.setVisibility(View.VISIBLE);
            } else {
                mMobiles.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.detailbutton:
                    // The view and the draft are toggled together. Changing only the view would be
                    // undone the next time the row is rebound.
                    if (mEntity.getState()) {
                        mMobiles.setVisibility(View.GONE);
                        mEntity.setState(false);
                    } else {
                        mMobiles.setVisibility(View.VISIBLE);
                        mEntity.setState(true);
                    }
                    break;
                case R.id.resendbutton:
                    // The receiver tells this message apart by what 900 and reads the draft's id
                    // and numbers from the Bundle keys "id" and "mobiles".
                    Message msg = new Message();
                    msg.what = 900;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mEntity.getId());
                    bundle.putString("mobiles", mEntity.getMobiles());
                    msg.setData(bundle);
                    mHandle.sendMessage(msg);
                    break;
            }
        }
    }
}
