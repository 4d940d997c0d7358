/*
 * Lists Mobile numbers, each row showing the number with either a checkbox or a delete label,
 * chosen by SmsActivity.state (1 shows the checkbox). Checkbox changes are written straight into
 * each Mobile's state, and selectALL and cancelALL set that state in bulk before redrawing. Delete
 * removes the number's database row through Sqlitedata. Only if that succeeds does it remove the
 * entry from the list, refresh the adapter and call SmsActivity.sumtext. Holders share the
 * adapter's list reference, so a removal made by a holder is the adapter's removal.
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
import com.dorritia.www.yuntongzhi.SmsActivity;
import com.dorritia.www.yuntongzhi.bean.Mobile;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;

import java.util.List;

public class MobileAdapter extends BaseAdapter {

    private List<Mobile> list;
    private Context context;

    public MobileAdapter(Context context, List<Mobile> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns the field itself, so callers see the current check states and any deletions.
     */
    public List<Mobile> getList() {
        return list;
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

    /**
     * Holds the holder bound most recently in getView. selectALL and cancelALL go through it.
     */
    MobileHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null || v.getTag() == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_mobile, null);
            holder = new MobileHolder(this.context, v, this.list);
            v.setTag(holder);
        } else {
            holder = (MobileHolder) v.getTag();
        }
        // The checkbox listener reads mEntity from the holder when it fires, so it always updates
        // the Mobile bound now. The setChecked call during setEntity only writes back the value
        // that Mobile already holds.
        holder.setEntity(getItem(position));
        holder.setupEvent();
        return v;
    }

    /**
     * Marks every Mobile selected. notifyDataSetChanged then rebinds all visible rows so their
     * checkboxes show the new state.
     */
    public void selectALL() {
        for (int i = 0; i < list.size(); i++) {
            Mobile tmp = list.get(i);
            tmp.setState(true);
            holder.setEntity(tmp);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clears every Mobile's selection, and the redraw unchecks all visible checkboxes.
     */
    public void cancelALL() {
        for (int i = 0; i < list.size(); i++) {
            Mobile tmp = list.get(i);
            tmp.setState(false);
            holder.setEntity(tmp);
        }
        this.notifyDataSetChanged();
    }

    public class MobileHolder {
        TextView item_mobile;
        TextView item_del;
        CheckBox item_cb;
        private Context context;
        private List<Mobile> list;

        Mobile mEntity;

        public MobileHolder(Context context, View v, List<Mobile> list) {
            this.list = list;
            this.context = context;
            item_mobile = (TextView) v.findViewById(R.id.item_mobile);
            item_del = (TextView) v.findViewById(R.id.item_del);
            item_cb = (CheckBox) v.findViewById(R.id.item_cb);
        }

        public void setEntity(Mobile mobile) {
            mEntity = mobile;
            setupView();
        }

        private void setupView() {
            item_cb.setChecked(mEntity.getState());
            item_mobile.setText(mEntity.getMobile());
            // SmsActivity.state is read when a row is bound, so a change to it appears only after
            // the list is redrawn.
            if (SmsActivity.state == 1) {
                item_cb.setVisibility(View.VISIBLE);
                item_del.setVisibility(View.GONE);
            } else {
                item_cb.setVisibility(View.GONE);
                item_del.setVisibility(View.VISIBLE);
            }
        }

        private void setupEvent() {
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
            item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Sqlitedata db = new Sqlitedata(context);
                    db.open();
                    // Deletes by the Mobile's id. The list and the total change only when the
                    // database reports success.
                    Boolean res = db.del_sms_id(mEntity.getId());
                    if (res) {
                        // List.remove(Object) drops the first entry equal to mEntity, and
                        // notifyDataSetChanged then re-lays out the remaining rows.
                        list.remove(mEntity);
                        MobileAdapter.this.notifyDataSetChanged();
                        SmsActivity.sumtext();
                    }
                    db.close();
                }
            });
        }
    }
}
