/*
 * Lists Msg items with their content and time, plus a checkbox that is shown only for messages
 * whose state is true. Checkbox changes write into the Msg's state. selectALL, showALL and
 * cancelALL set every item's state and then redraw the list. Visibility is recomputed only when a
 * row is bound, so unchecking a box leaves it visible until that row is rebound.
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
import com.dorritia.www.yuntongzhi.bean.Msg;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

    private List<Msg> list;
    private Context context;

    public MsgAdapter(Context context, List<Msg> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns the field itself, so callers read each Msg's current state from it.
     */
    public List<Msg> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Msg getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the holder bound most recently in getView. The bulk methods call setEntity on it.
     */
    MsgHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null || v.getTag() == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_msg, null);
            holder = new MsgHolder(this.context, v, this.list);
            v.setTag(holder);
        } else {
            holder = (MsgHolder) v.getTag();
        }
        holder.setEntity(getItem(position));
        holder.setupEvent();
        return v;
    }

    /**
     * Sets every state to true, so after the redraw every checkbox is both shown and checked.
     */
    public void selectALL() {
        for (int i = 0; i < list.size(); i++) {
            Msg tmp = list.get(i);
            tmp.setState(true);
            holder.setEntity(tmp);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Sets every state to false, the same as cancelALL. After the redraw all checkboxes are
     * unchecked and hidden.
     */
    public void showALL() {
        for (int i = 0; i < list.size(); i++) {
            Msg tmp = list.get(i);
            tmp.setState(false);
            holder.setEntity(tmp);
        }
        this.notifyDataSetChanged();
    }

    public void cancelALL() {
        for (int i = 0; i < list.size(); i++) {
            Msg tmp = list.get(i);
            tmp.setState(false);
            holder.setEntity(tmp);
        }
        this.notifyDataSetChanged();
    }

    public class MsgHolder {
        TextView item_content;
        TextView item_stime;
        CheckBox item_cb;
        private Context context;
        private List<Msg> list;

        Msg mEntity;

        public MsgHolder(Context context, View v, List<Msg> list) {
            this.list = list;
            this.context = context;
            item_content = (TextView) v.findViewById(R.id.item_content);
            item_stime = (TextView) v.findViewById(R.id.item_stime);
            item_cb = (CheckBox) v.findViewById(R.id.item_cb);
        }

        public void setEntity(Msg msg) {
            mEntity = msg;
            setupView();
        }

        private void setupView() {
            // Both the checked flag and the visibility come from getState, so a freshly bound row
            // is either shown and checked or hidden and unchecked.
            item_cb.setChecked(mEntity.getState());
            item_content.setText(mEntity.getContent());
            item_stime.setText(mEntity.getAdd_time());
            if (mEntity.getState()) {
                item_cb.setVisibility(View.VISIBLE);
            } else {
                item_cb.setVisibility(View.GONE);
            }
        }

        private void setupEvent() {
            // The listener reads mEntity from the holder when it fires, so it updates whichever
            // Msg the row shows at that moment.
            item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mEntity.setState(true);
                    } else {
                        mEntity.setState(false);
                    }

                }
            });

        }
    }


}
